precision mediump float;
varying vec2 v_uv;
varying vec3 v_world;
varying vec3 v_normal;
varying float v_height;
[INSERT_CODE]
void main() {
    gl_FragColor = pipeFragment();
}
