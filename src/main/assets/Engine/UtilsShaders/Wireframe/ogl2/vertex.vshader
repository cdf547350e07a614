attribute vec3 a_position;
uniform mat4 u_ModelView;
uniform mat4 u_PMatrix;
void main() {
    gl_Position = u_PMatrix * u_ModelView * vec4(a_position, 1.0);
}
