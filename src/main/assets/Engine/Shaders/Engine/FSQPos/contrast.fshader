precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform float u_strength;
void main() {
    vec4 c = texture2D(albedoTexture, v_uv);
    gl_FragColor = vec4((c.rgb - 0.5) * u_strength + 0.5, c.a) * diffuseColor;
}
