package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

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

    public Format format = Format.RGBA4;
    public Filter filter = Filter.TriLinear;
    public Wrap wrap = Wrap.Repeat;
    public boolean genMipmaps = true;
    public boolean allowModifications = false;
    /**
     * Keeps the pixels on the Java heap instead of a native buffer.
     */
    public boolean forceHeap = false;
    public boolean allowTransparency = true;
    public int maxResolutionID = 6;
    private int quality = 100;

    public int width, height, originalWidth, originalHeight;

    public boolean flipX, flipY;
    public boolean invertColors, grayscale, noise, sepia, sharpen, sketch, vignette, gaussian;
    public boolean allowHUE;
    public int hue;
    public boolean allowSaturation;
    public int saturation = 100;
    public boolean allowContrast;
    public int contrast;
    public boolean allowBrightness;
    public int brightness;
    public boolean allowBoost;
    public int boostRed, boostGreen, boostBlue;
    public boolean allowColorDepth;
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
