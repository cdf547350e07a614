precision mediump float;
uniform sampler2D a_albedoTexture;
uniform vec4 u_diffuseColor;
uniform vec2 a_albedoTilling;
varying vec2 v_uv;
void main() {
    gl_FragColor = texture2D(a_albedoTexture, v_uv * a_albedoTilling) * u_diffuseColor;
}
