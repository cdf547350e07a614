uniform sampler2D layer1Map;
uniform sampler2D layer2Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform sampler2D nm1R;
uniform sampler2D nm1G;
uniform sampler2D nm1B;
uniform sampler2D nm2R;
uniform sampler2D nm2G;
uniform sampler2D nm2B;
uniform vec3 layer1Sizes;
uniform vec3 layer2Sizes;
uniform vec3 layer1Specular;
uniform vec3 layer2Specular;
uniform float map2Present;

// As the simple pipe, with two layer maps, and each layer's normal map tilting the surface
// normal by its weight. An empty normal map leaves the normal as it is.
vec2 uvOf(float size) {
    return v_world.xz / max(size, 0.0001);
}
vec3 bump(sampler2D nm, float size) {
    vec3 n = texture2D(nm, uvOf(size)).rgb;
    if (n.r + n.g + n.b <= 0.0) return vec3(0.0);
    return vec3(n.r * 2.0 - 1.0, 0.0, n.g * 2.0 - 1.0);
}
vec4 layerSlot(sampler2D map, sampler2D r, sampler2D g, sampler2D b, sampler2D nr, sampler2D ng, sampler2D nb, vec3 sizes, vec3 specular, inout vec3 tilt, inout float spec) {
    vec3 w = texture2D(map, v_uv).rgb;
    spec += dot(w, specular);
    tilt += bump(nr, sizes.x) * w.r + bump(ng, sizes.y) * w.g + bump(nb, sizes.z) * w.b;
    vec3 color = texture2D(r, uvOf(sizes.x)).rgb * w.r + texture2D(g, uvOf(sizes.y)).rgb * w.g + texture2D(b, uvOf(sizes.z)).rgb * w.b;
    return vec4(color, w.r + w.g + w.b);
}
vec4 pipeFragment() {
    float spec = 0.0;
    vec3 tilt = vec3(0.0);
    vec4 sum = layerSlot(layer1Map, albedo1R, albedo1G, albedo1B, nm1R, nm1G, nm1B, layer1Sizes, layer1Specular, tilt, spec);
    if (map2Present > 0.5) sum += layerSlot(layer2Map, albedo2R, albedo2G, albedo2B, nm2R, nm2G, nm2B, layer2Sizes, layer2Specular, tilt, spec);
    vec3 color = sum.rgb + vec3(0.5) * clamp(1.0 - sum.a, 0.0, 1.0);
    vec3 normal = normalize(normalize(v_normal) + tilt);
    float light = 0.35 + 0.65 * max(dot(normal, normalize(vec3(0.4, 0.8, 0.3))), 0.0);
    return vec4(color * light + vec3(spec * 0.1), 1.0);
}
