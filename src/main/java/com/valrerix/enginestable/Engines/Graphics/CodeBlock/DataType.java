/*
 * Value types that a method input or output can declare, named after GLSL types.
 */
package com.valrerix.enginestable.Engines.Graphics.CodeBlock;

public enum DataType {
    Mat2,
    Mat3,
    Mat4,
    Bool,
    Int,
    Float,
    Vec2,
    Vec3,
    Vec4,
    Bvec2,
    Bvec3,
    Bvec4,
    Ivec2,
    Ivec3,
    Ivec4,
    sampler2D
}
