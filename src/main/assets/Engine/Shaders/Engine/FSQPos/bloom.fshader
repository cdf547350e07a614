precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform vec2 u_options;
void main() {
    // u_options: blur size, intensity; bright parts (over 0.7) glow
    vec4 c = texture2D(albedoTexture, v_uv);
    vec3 glow = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        float a = float(i) * 0.785398;
        vec3 s = texture2D(albedoTexture, v_uv + vec2(cos(a), sin(a)) * u_options.x * 0.02).rgb;
        glow += max(s - 0.7, 0.0);
    }
    gl_FragColor = vec4(c.rgb + glow / 8.0 * u_options.y, c.a) * diffuseColor;
}
