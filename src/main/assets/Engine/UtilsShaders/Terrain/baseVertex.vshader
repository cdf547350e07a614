precision highp float;
attribute vec3 a_vertice;
attribute float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform float maxHeight;
uniform float u_verticeOffset;
uniform sampler2D heightMap;
varying vec2 v_uv;
varying vec3 v_world;
varying vec3 v_normal;
varying float v_height;
[INSERT_CODE]
// The chunk's height map keeps the height (0 to 1 of maxHeight) split over R, G and B, a third
// each, so their sum is three times the height. a_verticeFactor is 0 on the border ring, which
// stays at height 0 as a skirt.
float terrainHeight(vec2 uv) {
    vec3 h = texture2D(heightMap, clamp(uv, 0.0, 1.0) * (1.0 - u_verticeOffset) + u_verticeOffset * 0.5).rgb;
    return (h.r + h.g + h.b) / 3.0;
}
void main() {
    vec2 uv = clamp(a_vertice.xz, 0.0, 1.0);
    float height = terrainHeight(uv);
    float chunkWidth = max(u_ChunkMatrix[0][0], 0.0001);
    float texel = u_verticeOffset;
    float dx = (terrainHeight(uv + vec2(texel, 0.0)) - terrainHeight(uv - vec2(texel, 0.0))) * maxHeight / (2.0 * texel * chunkWidth);
    float dz = (terrainHeight(uv + vec2(0.0, texel)) - terrainHeight(uv - vec2(0.0, texel))) * maxHeight / (2.0 * texel * chunkWidth);
    vec4 local = u_ChunkMatrix * vec4(a_vertice.x, height * maxHeight * a_verticeFactor, a_vertice.z, 1.0);
    vec4 world = u_MMatrix * local;
    v_world = world.xyz;
    v_height = height;
    v_uv = uv;
    v_normal = normalize(vec3(-dx, 1.0, -dz));
    pipeVertex(world);
    gl_Position = u_PMatrix * u_VMatrix * world;
}
