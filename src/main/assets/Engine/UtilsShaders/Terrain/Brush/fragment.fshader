uniform sampler2D brushImage;
uniform vec2 brushLocation;
uniform float brushSize;
uniform float brushDeformIntensity;
uniform vec3 brushColorMultiply;
// The brush image over the terrain around brushLocation (world X and Z), brushSize world units
// from the centre to each side, tinted by brushColorMultiply.
vec4 pipeFragment() {
    vec2 uv = (v_world.xz - brushLocation) / max(brushSize, 0.0001) * 0.5 + 0.5;
    if (uv.x < 0.0 || uv.y < 0.0 || uv.x > 1.0 || uv.y > 1.0) discard;
    float strength = texture2D(brushImage, uv).a;
    if (strength <= 0.01) discard;
    return vec4(brushColorMultiply, strength * (0.5 + 0.5 * brushDeformIntensity));
}
