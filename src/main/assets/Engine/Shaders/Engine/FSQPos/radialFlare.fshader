precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform vec3 u_options;
void main() {
    // u_options: radial length, image brightness, flare brightness; streaks towards the centre
    vec4 c = texture2D(albedoTexture, v_uv);
    vec3 flare = vec3(0.0);
    for (int i = 1; i <= 8; i++) {
        vec2 uv = mix(v_uv, vec2(0.5), float(i) / 8.0 * u_options.x);
        flare += max(texture2D(albedoTexture, uv).rgb - 0.6, 0.0);
    }
    gl_FragColor = vec4(c.rgb * u_options.y + flare / 8.0 * u_options.z, c.a) * diffuseColor;
}
