precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec2 overrideAlpha;
varying vec2 v_uv;
// overrideAlpha = (1, a) replaces the alpha with a
void main() {
    vec4 color = texture2D(albedoTexture, v_uv) * diffuseColor;
    if (overrideAlpha.x > 0.5) color.a = overrideAlpha.y;
    gl_FragColor = color;
}
