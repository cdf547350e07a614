precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform float u_strength;
void main() {
    vec4 c = texture2D(albedoTexture, v_uv);
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(vec3(grey), c.rgb, u_strength), c.a) * diffuseColor;
}
