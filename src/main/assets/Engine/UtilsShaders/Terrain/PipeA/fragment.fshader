uniform sampler2D layer1Map;
uniform sampler2D layer2Map;
uniform sampler2D layer3Map;
uniform sampler2D layer4Map;
uniform vec3 layer1Sizes;
uniform vec3 layer2Sizes;
uniform vec3 layer3Sizes;
uniform vec3 layer4Sizes;
uniform float map2Present;
uniform float map3Present;
uniform float map4Present;
uniform sampler2D heightMap;

// Layer 1 everywhere, layers 2 to 4 over it by height bands
vec4 pipeFragment() {
    vec4 color = texture2D(layer1Map, v_world.xz / max(layer1Sizes.xy, vec2(0.0001)));
    if (map2Present > 0.5) color = mix(color, texture2D(layer2Map, v_world.xz / max(layer2Sizes.xy, vec2(0.0001))), smoothstep(0.25, 0.4, v_height));
    if (map3Present > 0.5) color = mix(color, texture2D(layer3Map, v_world.xz / max(layer3Sizes.xy, vec2(0.0001))), smoothstep(0.5, 0.65, v_height));
    if (map4Present > 0.5) color = mix(color, texture2D(layer4Map, v_world.xz / max(layer4Sizes.xy, vec2(0.0001))), smoothstep(0.75, 0.9, v_height));
    return vec4(color.rgb, 1.0);
}
