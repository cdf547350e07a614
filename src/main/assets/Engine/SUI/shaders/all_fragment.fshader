precision mediump float;
uniform sampler2D a_albedoTexture;
uniform vec4 u_diffuseColor;
uniform sampler2D u_maskTexture;
uniform vec4 u_maskRect;
uniform float u_enableMask;
uniform vec4 u_screenRect;
uniform float u_enableScreenMask;
uniform vec3 u_circularMaskAngles;
uniform vec2 u_circularCenter;
varying vec2 v_uv;
varying vec2 v_screenCoord;

bool inside(vec4 rect) {
    return v_screenCoord.x >= rect.x && v_screenCoord.x <= rect.x + rect.z && v_screenCoord.y >= rect.y && v_screenCoord.y <= rect.y + rect.w;
}

// u_enableMask: 1 rect mask whose texture alpha cuts, 2 circular mask from the start to the end
// angle (degrees, x and y) with a smooth edge (z)
float mask() {
    if (u_enableMask > 0.5 && u_enableMask < 1.5) {
        if (!inside(u_maskRect)) return 0.0;
        return texture2D(u_maskTexture, (v_screenCoord - u_maskRect.xy) / max(u_maskRect.zw, vec2(0.0001))).a;
    }
    if (u_enableMask > 1.5) {
        vec2 d = v_uv - u_circularCenter;
        float angle = mod(degrees(atan(d.y, d.x)) - u_circularMaskAngles.x + 720.0, 360.0);
        return 1.0 - smoothstep(u_circularMaskAngles.y - u_circularMaskAngles.z, u_circularMaskAngles.y, angle);
    }
    return 1.0;
}

void main() {
    if (u_enableScreenMask > 0.5 && !inside(u_screenRect)) discard;
    vec4 color = texture2D(a_albedoTexture, v_uv) * u_diffuseColor;
    color.a *= mask();
    if (color.a <= 0.0) discard;
    gl_FragColor = color;
}
