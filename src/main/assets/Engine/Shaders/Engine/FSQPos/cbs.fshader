precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform float u_con;
uniform float u_bri;
uniform float u_sat;
void main() {
    vec4 c = texture2D(albedoTexture, v_uv);
    vec3 color = c.rgb * u_bri;
    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, u_sat);
    color = (color - 0.5) * u_con + 0.5;
    gl_FragColor = vec4(color, c.a) * diffuseColor;
}
