precision highp float;
attribute vec3 a_position;
attribute vec2 a_texCoord;
uniform mat4 u_MMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_PMatrix;
uniform float u_layer;
varying vec2 v_uv;
varying vec2 v_screenCoord;
void main() {
    vec4 position = u_MMatrix * vec4(a_position, 1.0);
    v_screenCoord = position.xy;
    v_uv = a_texCoord;
    gl_Position = u_PMatrix * u_VMatrix * vec4(position.xy, position.z + u_layer, 1.0);
}
