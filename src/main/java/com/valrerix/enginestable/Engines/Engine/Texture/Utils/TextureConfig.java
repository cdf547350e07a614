package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.google.gson.annotations.Expose;

/**
 * Settings of one texture: GL storage (format, filter, wrap, mipmaps), whether pixels stay editable
 * after upload, and the processing the inspector applies when it writes the ".texture" file. Saved
 * as JSON in "<texture path>.config".
 */
public class TextureConfig {
    /**
     * Longest side a processed texture may keep, chosen by maxResolutionID.
     */
    public static final int[] MaxResolutions = {32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

    public enum Format {
        RGBA4, R32F, RGBA, Color, Depth
    }

    public enum Filter {
        Nearest, BiLinear, TriLinear
    }

    public enum Wrap {
        Clamp, Repeat, MirrorRepeat
    }

    @Expose
    public Format format = Format.RGBA4;
    @Expose
    public Filter filter = Filter.TriLinear;
    @Expose
    public Wrap wrap = Wrap.Repeat;
    @Expose
    public boolean genMipmaps = true;
    @Expose
    public boolean allowModifications = false;
    /**
     * Keeps the pixels on the Java heap instead of a native buffer.
     */
    @Expose
    public boolean forceHeap = false;
    @Expose
    public boolean allowTransparency = true;
    @Expose
    public int maxResolutionID = 6;
    @Expose
    private int quality = 100;

    @Expose
    public int width, height, originalWidth, originalHeight;

    @Expose
    public boolean flipX, flipY;
    @Expose
    public boolean invertColors, grayscale, noise, sepia, sharpen, sketch, vignette, gaussian;
    @Expose
    public boolean allowHUE;
    @Expose
    public int hue;
    @Expose
    public boolean allowSaturation;
    @Expose
    public int saturation = 100;
    @Expose
    public boolean allowContrast;
    @Expose
    public int contrast;
    @Expose
    public boolean allowBrightness;
    @Expose
    public int brightness;
    @Expose
    public boolean allowBoost;
    @Expose
    public int boostRed, boostGreen, boostBlue;
    @Expose
    public boolean allowColorDepth;
    @Expose
    public int colordepth;

    public TextureConfig() {
    }

    public TextureConfig(boolean allowModifications) {
        this.allowModifications = allowModifications;
    }

    /**
     * Compression quality of the processed file, 0 to 100.
     */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
    }
}
