/*
 * Holds one color as a packed 32-bit ARGB int in intColor and offers views and edits of it as
 * 0–255 ints, 0–1 floats, hex strings and text. Every getter unpacks a channel from intColor with
 * android.graphics.Color. Every setter rebuilds the whole int with Color.argb from the new channel
 * plus the current values of the other channels. Interpolation and blending convert the channels
 * to floats, combine them per channel through Mathf, and write back through setFloats, which
 * clamps and truncates. Instances convert to and from JSON through the Core exporter, and to a
 * cached JAVARuntime.Color wrapper.
 */
package com.valrerix.enginestable.Engines.Engine.Color;

import JAVARuntime.Color;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

import java.io.Serializable;

public class ColorINT implements Serializable {

    public ColorINT(int color) {
        intColor = color;
    }

    /**
     * The default is opaque white, the same value that setIdentity and white() produce.
     */
    public ColorINT() {
        intColor = android.graphics.Color.argb(255, 255, 255, 255);
    }

    public ColorINT(int a, int r, int g, int b) {
        intColor = android.graphics.Color.argb(a, r, g, b);
    }

    public ColorINT(int r, int g, int b) {
        intColor = android.graphics.Color.argb(255, r, g, b);
    }

    /**
     * One gray level is copied into red, green and blue, so (255, 128) gives opaque mid gray.
     */
    public ColorINT(int a, int rgb) {
        intColor = android.graphics.Color.argb(a, rgb, rgb, rgb);
    }

    /**
     * Each float is scaled by 255 and truncated rather than rounded, so 0.5 becomes 127. Nothing
     * is clamped here, so values are expected in 0–1, unlike setFloats, which clamps first.
     */
    public ColorINT(float a, float r, float g, float b) {
        intColor = android.graphics.Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public ColorINT(float r, float g, float b) {
        intColor = android.graphics.Color.argb(255, (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public ColorINT(String hex) {
        setHex(hex);
    }

    public int getAlpha() {
        return android.graphics.Color.alpha(intColor);
    }

    public int getRed() {
        return android.graphics.Color.red(intColor);
    }

    public int getGreen() {
        return android.graphics.Color.green(intColor);
    }

    public int getBlue() {
        return android.graphics.Color.blue(intColor);
    }

    /**
     * Clamping to 0–255 keeps the value inside its own byte of the packed int. The other three
     * channels are read back from the current int, so only alpha changes.
     */
    public void setAlpha(int AlphaInt) {
        AlphaInt = Mathf.clamp(0, AlphaInt, 255);

        intColor = android.graphics.Color.argb(AlphaInt, getRed(), getGreen(), getBlue());
    }

    public void setRed(int RedInt) {
        RedInt = Mathf.clamp(0, RedInt, 255);

        intColor = android.graphics.Color.argb(getAlpha(), RedInt, getGreen(), getBlue());
    }

    public void setGreen(int GreenInt) {
        GreenInt = Mathf.clamp(0, GreenInt, 255);

        intColor = android.graphics.Color.argb(getAlpha(), getRed(), GreenInt, getBlue());
    }

    public void setBlue(int BlueInt) {
        BlueInt = Mathf.clamp(0, BlueInt, 255);

        intColor = android.graphics.Color.argb(getAlpha(), getRed(), getGreen(), BlueInt);
    }

    /**
     * Every channel, alpha included, is clamped. For example, setInts(300, -5, 128, 0) stores
     * alpha 255, red 0, green 128 and blue 0.
     */
    public void setInts(int AlphaInt, int RedInt, int GreenInt, int BlueInt) {
        RedInt = Mathf.clamp(0, RedInt, 255);
        GreenInt = Mathf.clamp(0, GreenInt, 255);
        BlueInt = Mathf.clamp(0, BlueInt, 255);

        intColor = android.graphics.Color.argb(Mathf.clamp(0, AlphaInt, 255), RedInt, GreenInt, BlueInt);
    }

    /**
     * The three-argument form keeps the current alpha.
     */
    public void setInts(int RedInt, int GreenInt, int BlueInt) {
        RedInt = Mathf.clamp(0, RedInt, 255);
        GreenInt = Mathf.clamp(0, GreenInt, 255);
        BlueInt = Mathf.clamp(0, BlueInt, 255);

        intColor = android.graphics.Color.argb(getAlpha(), RedInt, GreenInt, BlueInt);
    }

    public float getFAlpha() {
        return (getAlpha() / 255f);
    }

    public float getFRed() {
        return (getRed() / 255f);
    }

    public float getFGreen() {
        return (getGreen() / 255f);
    }

    public float getFBlue() {
        return (getBlue() / 255f);
    }

    /**
     * The value is clamped to 0–1, then scaled and truncated. So 0.999 becomes 254, and only
     * exactly 1 reaches 255.
     */
    public void setFAlpha(float AlphaFloat) {
        AlphaFloat = Mathf.clamp01(AlphaFloat);

        intColor = android.graphics.Color.argb((int) (AlphaFloat * 255), getRed(), getGreen(), getBlue());
    }

    public void setFRed(float RedFloat) {
        RedFloat = Mathf.clamp01(RedFloat);

        intColor = android.graphics.Color.argb(getAlpha(), (int) (RedFloat * 255), getGreen(), getBlue());
    }

    public void setFGreen(float GreenFloat) {
        GreenFloat = Mathf.clamp01(GreenFloat);

        intColor = android.graphics.Color.argb(getAlpha(), getRed(), (int) (GreenFloat * 255), getBlue());
    }

    public void setFBlue(float BlueFloat) {
        BlueFloat = Mathf.clamp01(BlueFloat);

        intColor = android.graphics.Color.argb(getAlpha(), getRed(), getGreen(), (int) (BlueFloat * 255));
    }

    public void setFloats(float AlphaFloat, float RedFloat, float GreenFloat, float BlueFloat) {
        RedFloat = Mathf.clamp01(RedFloat);
        GreenFloat = Mathf.clamp01(GreenFloat);
        BlueFloat = Mathf.clamp01(BlueFloat);

        intColor = android.graphics.Color.argb((int) (Mathf.clamp01(AlphaFloat) * 255), (int) (RedFloat * 255), (int) (GreenFloat * 255), (int) (BlueFloat * 255));
    }

    /**
     * Gives the same result as the four-float setFloats, but takes its parameters as red, green,
     * blue, alpha instead of alpha first.
     */
    public void setRGBA(float RedFloat, float GreenFloat, float BlueFloat, float AlphaFloat) {
        RedFloat = Mathf.clamp01(RedFloat);
        GreenFloat = Mathf.clamp01(GreenFloat);
        BlueFloat = Mathf.clamp01(BlueFloat);

        intColor = android.graphics.Color.argb((int) (Mathf.clamp01(AlphaFloat) * 255), (int) (RedFloat * 255), (int) (GreenFloat * 255), (int) (BlueFloat * 255));
    }

    /**
     * Keeps the current alpha and replaces only red, green and blue.
     */
    public void setFloats(float RedFloat, float GreenFloat, float BlueFloat) {
        RedFloat = Mathf.clamp01(RedFloat);
        GreenFloat = Mathf.clamp01(GreenFloat);
        BlueFloat = Mathf.clamp01(BlueFloat);

        intColor = android.graphics.Color.argb(getAlpha(), (int) (RedFloat * 255), (int) (GreenFloat * 255), (int) (BlueFloat * 255));
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names. Any parse failure
     * is caught and intColor keeps its previous value, which is the int default of 0 when called
     * from the String constructor.
     */
    public void setHex(String hex) {
        try {
            intColor = android.graphics.Color.parseColor(hex);
        } catch (Exception e) {

        }
    }

    /**
     * Integer.toHexString prints the full ARGB in lowercase without leading zeros. Opaque red
     * gives "#ffff0000", but an alpha below 16 gives fewer than eight digits.
     */
    public String getHex() {
        return "#" + Integer.toHexString(intColor);
    }

    /**
     * With true, alpha is masked off and six uppercase digits follow "#", so 0x80FF0000 gives
     * "#FF0000". With false, the result is the same as getHex().
     */
    public String getHex(boolean makeUpperCase) {
        if (makeUpperCase) {
            return String.format("#%06X", (0xFFFFFF & intColor));
        }

        return "#" + Integer.toHexString(intColor);
    }

    /**
     * Uppercase with alpha pads to eight digits, so 0x80FF0000 gives "#80FF0000". Ignoring alpha
     * drops both the alpha and the "#" in either case, giving "FF0000" or "ff0000".
     */
    public String getHex(boolean makeUpperCase, boolean ignoreAlpha) {
        if (makeUpperCase) {
            if (ignoreAlpha) {
                return String.format("%06X", (0xFFFFFF & intColor));
            }
            return String.format("#%08X", intColor);
        }

        if (ignoreAlpha) {
            return String.format("%06x", (0xFFFFFF & intColor));
        }
        return "#" + Integer.toHexString(intColor);
    }

    /**
     * A null argument leaves this color unchanged.
     */
    public void set(ColorINT colorINT) {
        if (colorINT != null) {
            this.intColor = colorINT.intColor;
        }
    }

    public void set(int colorINT) {
        this.intColor = colorINT;
    }

    public void setIdentity() {
        setFloats(1, 1, 1, 1);
    }

    /**
     * The three-float overload keeps the current alpha, so only red, green and blue become random.
     */
    public void setRandom() {
        setFloats(RandomF.floatRange(0F, 1F), RandomF.floatRange(0F, 1F), RandomF.floatRange(0f, 1f));
    }

    public String getARGBString() {
        return "( " + getAlpha() + " , " + getRed() + " , " + getGreen() + " , " + getBlue() + " )";
    }

    public String getRGBString() {
        return "( " + getRed() + " , " + getGreen() + " , " + getBlue() + " )";
    }

    public String getFARGBString() {
        return "( " + getFAlpha() + " , " + getFRed() + " , " + getFGreen() + " , " + getFBlue() + " )";
    }

    public String getFRGBString() {
        return "( " + getFRed() + " , " + getFGreen() + " , " + getFBlue() + " )";
    }

    /**
     * A zero fraction returns a plain copy. Otherwise a copy is interpolated in place, so this
     * instance is not modified.
     */
    public ColorINT lerp(ColorINT colorINT, float fraq) {
        if (fraq != 0) {
            ColorINT c = new ColorINT();
            c.set(this);
            c.lerpLocal(colorINT, fraq);

            return c;
        }
        return this.clone();
    }

    /**
     * The target channels are given as red, green, blue, alpha in 0–1 float space.
     */
    public ColorINT lerp(float r, float g, float b, float a, float fraq) {
        if (fraq != 0) {
            ColorINT c = new ColorINT();
            c.set(this);
            c.lerpLocal(r, g, b, a, fraq);

            return c;
        }
        return this.clone();
    }


    /**
     * Each channel is interpolated as a 0–1 float by Mathf.lerp and reordered into setFloats'
     * alpha-first order. setFloats then clamps it to 0–1 and truncates it back to 0–255.
     */
    public void lerpLocal(ColorINT colorINT, float fraq) {

        if (fraq != 0)
            setFloats(Mathf.lerp(getFAlpha(), colorINT.getFAlpha(), fraq), Mathf.lerp(getFRed(), colorINT.getFRed(), fraq), Mathf.lerp(getFGreen(), colorINT.getFGreen(), fraq), Mathf.lerp(getFBlue(), colorINT.getFBlue(), fraq));
    }

    public void lerpLocal(float r, float g, float b, float a, float fraq) {

        if (fraq != 0)
            setFloats(Mathf.lerp(getFAlpha(), a, fraq), Mathf.lerp(getFRed(), r, fraq), Mathf.lerp(getFGreen(), g, fraq), Mathf.lerp(getFBlue(), b, fraq));
    }

    /**
     * Blends a copy with fraq clamped to 0–1 and then copies the result back. Unlike lerp, this
     * modifies this instance.
     */
    public void blend(ColorINT colorINT, float fraq) {

        ColorINT a = new ColorINT();
        a.set(this);

        fraq = Mathf.clamp(0, fraq, 1);

        a.set(this);
        a.blendLocal(colorINT, fraq);
        set(a);
    }

    public void blend(float r, float g, float b, float a, float fraq) {

        ColorINT c = new ColorINT();
        c.set(this);

        fraq = Mathf.clamp(0, fraq, 1);

        c.set(this);
        c.blendLocal(r, g, b, a, fraq);
        set(c);
    }

    /**
     * Channels are combined as 0–1 floats by Mathf.blend and stored through setFloats, so the
     * result is clamped and truncated like any float setter.
     */
    public void blendLocal(ColorINT colorINT, float fraq) {
        fraq = Mathf.clamp(0, fraq, 1);

        setFloats(Mathf.blend(getFAlpha(), colorINT.getFAlpha(), fraq), Mathf.blend(getFRed(), colorINT.getFRed(), fraq), Mathf.blend(getFGreen(), colorINT.getFGreen(), fraq), Mathf.blend(getFBlue(), colorINT.getFBlue(), fraq));
    }

    public void blendLocal(float r, float g, float b, float a, float fraq) {
        fraq = Mathf.clamp(0, fraq, 1);

        setFloats(Mathf.blend(getFAlpha(), a, fraq), Mathf.blend(getFRed(), r, fraq), Mathf.blend(getFGreen(), g, fraq), Mathf.blend(getFBlue(), b, fraq));
    }

    /**
     * The copy holds the same packed int, and its runtime wrapper starts unset.
     */
    @Override
    public ColorINT clone() {
        return new ColorINT(intColor);
    }

    /**
     * Spaces become slashes before splitting on "/", so "1 0.5 0" yields opaque red 255, green
     * 127, blue 0. This goes through the unclamped float constructor. Null, empty or fewer than
     * three parts return null, while an exception during parsing returns opaque white.
     */
    public static ColorINT fromMTLFile(String rgb) {
        try {
            if (rgb != null && !rgb.isEmpty()) {
                rgb = rgb.replace(" ", "/");
                rgb = rgb.replace(' ', '/');

                String spli[] = rgb.split("/");
                if (spli.length < 3) {

                } else {
                    return new ColorINT(Mathf.stringToFloat(spli[0]), Mathf.stringToFloat(spli[1]), Mathf.stringToFloat(spli[2]));
                }
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return new ColorINT();
        }
    }

    /**
     * A lazily created wrapper built from this color. Once built, the same object is returned on
     * every later call.
     */
    Color run;

    public Color toJAVARuntime() {
        if (run == null) run = new Color(this);

        return run;
    }

    public static ColorINT clone(ColorINT colorINT) {
        if (colorINT != null) return colorINT.clone();
        return null;
    }

    @Expose
    public int intColor;

    private static final ColorINT whiteColor = new ColorINT();

    /**
     * Resets and returns one shared static instance. A caller that changes the returned object
     * changes it for every other holder until the next white() call.
     */
    public static ColorINT white() {
        whiteColor.setFloats(1, 1, 1, 1);
        return whiteColor;
    }

    private static final ColorINT blackColor = new ColorINT();

    /**
     * Alpha comes first in the four-float overload, so this is opaque black. Like white(), it
     * reuses one shared static instance.
     */
    public static ColorINT black() {
        blackColor.setFloats(1, 0, 0, 0);
        return blackColor;
    }

    /**
     * Each call builds a new instance with full alpha.
     */
    public static ColorINT randomColor() {
        return new ColorINT(RandomF.floatRange(0F, 1F), RandomF.floatRange(0F, 1F), RandomF.floatRange(0f, 1f));
    }

    /**
     * Shows the channels as 0–1 floats in alpha, red, green, blue order; toStringInt shows the
     * same channels as 0–255 ints.
     */
    @Override
    public String toString() {
        return "(" + getFAlpha() + ", " + getFRed() + ", " + getFGreen() + ", " + getFBlue() + ")";
    }

    public String toStringInt() {
        return "(" + getAlpha() + ", " + getRed() + ", " + getGreen() + ", " + getBlue() + ")";
    }

    public String toJson() {
        return Core.classExporter.getBuilder().toJson(this);
    }

    /**
     * Malformed JSON prints a stack trace and returns null instead of throwing.
     */
    public static ColorINT fromJson(String json) {
        try {
            return Core.classExporter.getBuilder().fromJson(json, ColorINT.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

}
