precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform vec2 u_options;
void main() {
    // u_options: radius, softness
    vec4 c = texture2D(albedoTexture, v_uv);
    float d = distance(v_uv, vec2(0.5));
    float v = 1.0 - smoothstep(u_options.x, u_options.x + max(u_options.y, 0.001), d);
    gl_FragColor = vec4(c.rgb * v, c.a) * diffuseColor;
}
