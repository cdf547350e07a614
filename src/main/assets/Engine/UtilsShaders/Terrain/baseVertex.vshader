precision highp float;
attribute vec3 a_vertice;
attribute float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform float maxHeight;
uniform float u_verticeOffset;
varying vec2 v_uv;
varying vec3 v_world;
varying float v_height;
[INSERT_CODE]
// a_verticeFactor is the vertex's height, 0 to 1 of maxHeight
void main() {
    vec4 local = u_ChunkMatrix * vec4(a_vertice.x, a_verticeFactor * maxHeight + u_verticeOffset, a_vertice.z, 1.0);
    vec4 world = u_MMatrix * local;
    v_world = world.xyz;
    v_height = a_verticeFactor;
    v_uv = a_vertice.xz;
    pipeVertex(world);
    gl_Position = u_PMatrix * u_VMatrix * world;
}
