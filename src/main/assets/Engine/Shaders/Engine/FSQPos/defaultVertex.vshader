attribute vec3 vPosition;
attribute vec2 a_texCoord;
uniform mat4 uMMatrix;
varying vec2 v_uv;
void main() {
    v_uv = a_texCoord;
    gl_Position = uMMatrix * vec4(vPosition, 1.0);
}
