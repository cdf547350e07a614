precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform float u_strength;
void main() {
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(albedoTexture, v_uv + vec2(float(x), float(y)) * u_strength * 0.001);
        }
    }
    gl_FragColor = sum / 25.0 * diffuseColor;
}
