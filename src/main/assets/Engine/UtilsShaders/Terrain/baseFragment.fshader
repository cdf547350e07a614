precision mediump float;
varying vec2 v_uv;
varying vec3 v_world;
varying float v_height;
[INSERT_CODE]
void main() {
    gl_FragColor = pipeFragment();
}
