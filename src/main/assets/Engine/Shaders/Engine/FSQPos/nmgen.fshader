precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
varying vec2 v_uv;
uniform vec2 dimensions;
uniform float bias;
uniform float invertR;
uniform float invertG;
void main() {
    // Normal map from the brightness slope of the image
    vec2 step = 1.0 / max(dimensions, vec2(1.0));
    float l = dot(texture2D(albedoTexture, v_uv - vec2(step.x, 0.0)).rgb, vec3(0.333));
    float r = dot(texture2D(albedoTexture, v_uv + vec2(step.x, 0.0)).rgb, vec3(0.333));
    float d = dot(texture2D(albedoTexture, v_uv - vec2(0.0, step.y)).rgb, vec3(0.333));
    float u = dot(texture2D(albedoTexture, v_uv + vec2(0.0, step.y)).rgb, vec3(0.333));
    vec3 n = normalize(vec3((r - l) * invertR, (u - d) * invertG, 1.0 / max(bias, 0.0001) * 8.0));
    gl_FragColor = vec4(n * 0.5 + 0.5, 1.0);
}
