precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform vec2 u_size;
uniform float u_intensity;
void main() {
    vec2 offset = (v_uv - 0.5) * u_intensity * 0.05;
    float r = texture2D(albedoTexture, v_uv + offset).r;
    vec4 c = texture2D(albedoTexture, v_uv);
    float b = texture2D(albedoTexture, v_uv - offset).b;
    gl_FragColor = vec4(r, c.g, b, c.a) * diffuseColor;
}
