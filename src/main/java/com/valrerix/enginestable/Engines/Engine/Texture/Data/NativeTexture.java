/*
 * Declares the operations expected of a texture built on NativeBuffer: size queries, per-texel
 * reads and writes in float and int channel forms, copying from another texture, and OpenGL
 * upload, binding and configuration. Every method here throws by default, so a subclass chooses
 * which operations it supports by overriding them. Info and pixel methods throw
 * UnsupportedTextureOperation with the runtime class name, while the OpenGL and config methods
 * throw a plain RuntimeException asking for an override. The int constants give numeric codes for
 * the filter and wrap modes.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Data;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Native.Base.NativeBuffer;

public class NativeTexture extends NativeBuffer {
    /**
     * Filter modes encoded as ints 0 to 2; code that passes them around must use exactly these
     * values.
     */
    public static final int FILTER_NEAREST = 0;
    public static final int FILTER_BILINEAR = 1;
    public static final int FILTER_TRILINEAR = 2;

    /**
     * Wrap modes encoded as ints 0 to 2, named like the Clamp, Repeat and MirrorRepeat cases that
     * HeapTexture switches on.
     */
    public static final int WRAP_CLAMP = 0;
    public static final int WRAP_REPEAT = 1;
    public static final int WRAP_MIRROR_REPEAT = 2;

    //Info
    public int getWidth() {
        // getClass() resolves to the runtime subclass, so the message names the concrete class
        // that did not override this method.
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public int getHeight() {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    //Pixel color Read
    public ColorINT get(int x, int y) {
        // Both get overloads throw until overridden; the second one takes a caller-supplied
        // ColorINT, and what is done with it is left to the override.
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public ColorINT get(int x, int y, ColorINT color) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Float channel reads define no value range here; the overriding class decides it.
     */
    public float getFloatRed(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public float getFloatGreen(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public float getFloatBlue(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public float getFloatAlpha(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Integer counterparts of the float channel reads; they throw the same way until overridden.
     */
    public int getIntRed(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public int getIntGreen(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public int getIntBlue(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public int getIntAlpha(int x, int y) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    //Pixel color write
    public void set(int x, int y, ColorINT color) {
        // Writes throw just like reads, so a read-only subclass can keep these defaults and any
        // write attempt fails with UnsupportedTextureOperation.
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Float overloads come with four and with three channels; the three-channel form has no alpha
     * argument, and how alpha is handled is left to the override.
     */
    public void set(int x, int y, float r, float g, float b, float a) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void set(int x, int y, float r, float g, float b) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Single-channel setters exist in float and int forms, and Java picks one by argument type:
     * setR(x, y, 1) binds to the int version, setR(x, y, 1f) to the float one.
     */
    public void setR(int x, int y, float r) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setG(int x, int y, float g) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setB(int x, int y, float b) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setA(int x, int y, float a) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * The int overloads mirror the float ones, so an override has to handle both argument kinds
     * consistently.
     */
    public void set(int x, int y, int r, int g, int b, int a) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void set(int x, int y, int r, int g, int b) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setR(int x, int y, int r) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setG(int x, int y, int g) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setB(int x, int y, int b) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setA(int x, int y, int a) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void paint(NativeTexture src, int xdest, int ydest, int copyWidth, int copyHeight) {
        // The parameters give a source texture, a destination corner and a copy size; no clipping
        // or overlap rule is defined here.
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    //Default
    @Override
    public boolean isNative() {
        // Overrides NativeBuffer's isNative with a throwing default, so even this query needs an
        // override in a subclass.
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public long getPointer() {
        // Throws like the other defaults; a subclass that wraps native memory provides the
        // address.
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    // OpenGLBased
    public boolean apply() {
        // The OpenGL-side methods throw RuntimeException rather than UnsupportedTextureOperation,
        // so code that catches only the latter does not cover them.
        throw new RuntimeException("Override ths method!");
    }

    public boolean bind() {
        throw new RuntimeException("Override ths method!");
    }

    public boolean isLoaded() {
        // Default throws; a subclass reports whether its GL texture currently exists.
        throw new RuntimeException("Override this method!");
    }

    // Configs
    public boolean isRenderable() {
        // Default throws; each subclass declares whether it can serve as a render target.
        throw new RuntimeException("Override this method!");
    }

    public int getID() {
        // Default throws; a subclass returns its GL texture name.
        throw new RuntimeException("Override ths method!");
    }

    public TextureConfig.Format getInternalFormat() {
        // Default throws; a subclass reports its TextureConfig.Format.
        throw new RuntimeException("Override ths method!");
    }
}
