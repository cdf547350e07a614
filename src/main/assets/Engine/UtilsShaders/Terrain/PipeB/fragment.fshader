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

// Height shading when no layer texture is used: dark low ground to light high ground
vec4 pipeFragment() {
    vec4 color = texture2D(layer1Map, v_world.xz / max(layer1Sizes.xy, vec2(0.0001)));
    return vec4(color.rgb * mix(0.6, 1.0, v_height), 1.0);
}
