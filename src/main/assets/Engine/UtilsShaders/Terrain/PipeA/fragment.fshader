uniform sampler2D layer1Map;
uniform sampler2D layer2Map;
uniform sampler2D layer3Map;
uniform sampler2D layer4Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform sampler2D albedo3R;
uniform sampler2D albedo3G;
uniform sampler2D albedo3B;
uniform sampler2D albedo4R;
uniform sampler2D albedo4G;
uniform sampler2D albedo4B;
uniform vec3 layer1Sizes;
uniform vec3 layer2Sizes;
uniform vec3 layer3Sizes;
uniform vec3 layer4Sizes;
uniform vec3 layer1Specular;
uniform vec3 layer2Specular;
uniform vec3 layer3Specular;
uniform vec3 layer4Specular;
uniform float map2Present;
uniform float map3Present;
uniform float map4Present;

// Each layer map holds the painted weights of up to three layers in R, G and B; each weight
// scales its layer's albedo, tiled every "size" world units. Ground no layer covers is grey.
vec3 tile(sampler2D albedo, float size) {
    return texture2D(albedo, v_world.xz / max(size, 0.0001)).rgb;
}
vec4 layerSlot(sampler2D map, sampler2D r, sampler2D g, sampler2D b, vec3 sizes, vec3 specular, inout float spec) {
    vec3 w = texture2D(map, v_uv).rgb;
    spec += dot(w, specular);
    return vec4(tile(r, sizes.x) * w.r + tile(g, sizes.y) * w.g + tile(b, sizes.z) * w.b, w.r + w.g + w.b);
}
vec4 pipeFragment() {
    float spec = 0.0;
    vec4 sum = layerSlot(layer1Map, albedo1R, albedo1G, albedo1B, layer1Sizes, layer1Specular, spec);
    if (map2Present > 0.5) sum += layerSlot(layer2Map, albedo2R, albedo2G, albedo2B, layer2Sizes, layer2Specular, spec);
    if (map3Present > 0.5) sum += layerSlot(layer3Map, albedo3R, albedo3G, albedo3B, layer3Sizes, layer3Specular, spec);
    if (map4Present > 0.5) sum += layerSlot(layer4Map, albedo4R, albedo4G, albedo4B, layer4Sizes, layer4Specular, spec);
    vec3 color = sum.rgb + vec3(0.5) * clamp(1.0 - sum.a, 0.0, 1.0);
    float light = 0.35 + 0.65 * max(dot(normalize(v_normal), normalize(vec3(0.4, 0.8, 0.3))), 0.0);
    return vec4(color * light + vec3(spec * 0.1), 1.0);
}
