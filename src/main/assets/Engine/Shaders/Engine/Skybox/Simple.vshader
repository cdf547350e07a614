attribute vec3 a_vertice;
attribute vec2 a_uv;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
varying vec2 v_uv;
void main() {
    v_uv = a_uv;
    vec4 position = u_PMatrix * vec4((u_VMatrix * vec4(a_vertice, 0.0)).xyz, 1.0);
    gl_Position = position.xyww;
}
