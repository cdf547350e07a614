/*
 * Places a text string in the 3D scene as a component and keeps a render entry in the graphics
 * engine's 3D font renderer in step with it. Each update makes sure a font is loaded and, the
 * first time, creates and registers that entry. Each parallel update copies the object's global
 * matrix, text, scale, color and font into the entry. A change of font file or resolution is
 * loaded into a pending font that is swapped in only once loaded, so the previous font keeps
 * drawing meanwhile. The nested size cache measures the text again only when text, scale,
 * resolution or font change; disabling or detaching removes the entry.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Text3DRender;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Text3D extends Component implements Serializable {
    public static final String SERIALIZED_NAME = "Text3D";
    public static final Class SERIALIZED_CLASS_TYPE = Text3D.class;
    //Linking System
    JAVARuntime.Component run;
    @Expose
    public OHString text = new OHString("My Text");
    @Expose
    public ColorINT color = new ColorINT();
    @Expose
    public float scale = .1f;
    @Expose
    public String fontFile = "";
    @Expose
    public int resolution = 100;
    /**
     * font is what the renderer uses now; pendingFont is a replacement still loading, moved into
     * font by loadFont once it reports isLoaded.
     */
    private Font font, pendingFont;
    /**
     * The fontFile value the last font load was started for, compared with fontFile to notice that
     * the user picked another file.
     */
    private String loadedFontFile;
    private final MeasuredSize measuredSize = new MeasuredSize();
    private Text3DRender text3DRender = null;
    public Camera renderOnlyToCamera = null; //One camera only
    public boolean isGizmo = false;
    static {
        // Runs when the class is initialized, registering the component under the "Text" menu
        // entry with its serialized name and class.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "Text";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    public Text3D() {
        super(SERIALIZED_NAME);

    }

    public Text3D(String name, float scale) {
        super(SERIALIZED_NAME);
        this.text = new OHString(name);
        this.color = color;
        this.scale = scale;
    }

    public Text3D(String name, ColorINT color, float scale) {
        super(SERIALIZED_NAME);

        this.text = new OHString(name);
        this.color = color;
        this.scale = scale;
    }

    public Text3D(String name, ColorINT color, float scale, String file, int res) {
        super(SERIALIZED_NAME);

        this.text = new OHString(name);
        this.color = color;
        this.scale = scale;
        this.fontFile = file;
        this.resolution = res;
    }

    @Override
    public void update(GameObject gameObject, boolean isPlaying) {
        super.update(gameObject, isPlaying);

        // Loading the font first means the first parameter push below already carries a font, even
        // if it is still loading.
        loadFont();

        if (text3DRender == null) {
            // The render entry is created and registered once; parameters are pushed right away so
            // it has data before the first parallel update.
            text3DRender = new Text3DRender();
            Engine.graphicsEngine.fontRenderer3D.textElements.add(text3DRender);
            parallelUpdateParameters(gameObject);
        }
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isPlaying) {
        super.parallelUpdate(gameObject, isPlaying);

        // Nothing is pushed before update has created the entry or after disabledUpdate or
        // onDetach has cleared it.
        if (text3DRender != null)
            parallelUpdateParameters(gameObject);
    }

    private void parallelUpdateParameters(GameObject gameObject){
        text3DRender.font = font;
        // The object's global matrix is written into the entry's model matrix on every parallel
        // update, so moving the object moves the text.
        MatrixUtils.copy(gameObject.transform.getMatrixPack().getGlobalMatrix(), (text3DRender.modelMatrix));
        text3DRender.text = text;
        text3DRender.component = this;
        text3DRender.scale = scale;
        text3DRender.colorINT = color;

        if (text != null && !text.isEmpty()) {
            // Check if the size still same
            if (!measuredSize.compareText(text) || !measuredSize.compareSizes(resolution, scale) || measuredSize.font != font) {
                measuredSize.measureText(font, scale, resolution, text);
                text3DRender.globalSizeX = measuredSize.totalWidth;
                text3DRender.globalSizeY = measuredSize.totalHeight;
            }

        } else {
            // Clearing measuredText makes compareText fail once the text is non-empty again, so
            // the next text is always measured afresh.
            measuredSize.totalWidth = 0;
            measuredSize.totalHeight = 0;
            measuredSize.measuredText.set("");
        }
    }

    private void loadFont(){
        // A pending font is promoted only after it reports loaded, and the pending slot is cleared
        // so it is not promoted twice.
        if (pendingFont != null && pendingFont.isLoaded()) {
            // We're ready!
            font = pendingFont;
            pendingFont = null;
        }


        // With no font at all, the load result goes straight into font rather than into pending,
        // since there is nothing older to keep showing.
        if (font == null) {
            loadedFontFile = fontFile;
            // Load
            if (fontFile != null && !fontFile.isEmpty()) {
                // The stream only checks whether the font file can be found; the font controller
                // loads by path, and the stream is closed right after.
                InputStream inputStream = Core.classExporter.getInputStream(fontFile);
                if (inputStream != null) {
                    //Fount the off line file
                    font = Engine.fontController.loadFont(fontFile, resolution);
                } else {
                    //As a plan B if not have a fonrfile for it
                    font = Engine.fontController.loadDefault(resolution);
                }

                // Any Exception or Error from closing is printed and ignored, so the load result
                // still stands.
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception | Error err) {
                    err.printStackTrace();
                }
            } else {
                //As a plan B if not have a fonrfile for it
                font = Engine.fontController.loadDefault(resolution);
            }

        } else if (font.getResolution() != resolution || !Objects.equals(loadedFontFile, fontFile)) {
            loadedFontFile = fontFile;
            // need font refresh
            if (fontFile != null && !fontFile.isEmpty()) {
                InputStream inputStream = Core.classExporter.getInputStream(fontFile);
                if (inputStream != null) {
                    //Fount the off line file
                    pendingFont = Engine.fontController.loadFont(fontFile, resolution);
                } else {
                    //As a plan B if not have a fonrfile for it
                    pendingFont = Engine.fontController.loadDefault(resolution);
                }

                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception | Error err) {
                    err.printStackTrace();
                }
            } else {
                //As a plan B if not have a fonrfile for it
                pendingFont = Engine.fontController.loadDefault(resolution);
            }
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isPlaying) {
        super.disabledUpdate(gameObject, isPlaying);

        // Removing the entry stops drawing while disabled; the next update after re-enabling
        // creates and registers a new one.
        if (text3DRender != null) {
            Engine.graphicsEngine.fontRenderer3D.textElements.remove(text3DRender);
            text3DRender = null;
        }
    }

    //Measurements
    public float getMeasuredMaxCharX() {
        return measuredSize.charSizeX;
    }

    public float getMeasuredMaxCharY() {
        return measuredSize.charSizeY;
    }

    public float getMeasuredSizeX() {
        return measuredSize.totalWidth;
    }

    public float getMeasuredSizeY() {
        return measuredSize.totalHeight;
    }


    //Old measurements
    public float measureCharSizeX(char c) {
        // Returns 0 when no font or glyph table is ready instead of failing.
        if (font == null || font.getGlText() == null)
            return 0;

        // Width comes from the font's charWidths table indexed by the character code minus 32,
        // times scale times 0.18.
        return font.getGlText().charWidths[c - 32] * scale * 0.18f;
    }

    public float getTextWidth(final String text) {
        String[] lines = text.split("\n");
        // Starting at -1 with >= means any line, even an empty one of width 0, replaces the start
        // value; "ab\nc" returns the larger of the two line widths.
        float max = -1;
        for (int i = 0; i < lines.length; i++) {
            float t = getLineWidth(lines[i]);
            if (t >= max) {
                max = t;
            }
        }
        return max;
    }

    /**
     * Sums each character's width and adds spaceX once between each pair of characters; with
     * widths 10 and 12, spaceX 2 and scale 0.1, "ab" gives (10+12)*0.1*0.18 + 1*2*0.1*0.18 = 0.396
     * + 0.036 = 0.432.
     */
    public float getLineWidth(String text) {
        final int size = text.length();
        float l = 0;
        for (int i = 0; i < size; i++) {
            int c = text.charAt(i) - 32;
            l += font.getGlText().charWidths[c] * scale * 0.18f;
        }
        return l + ((size > 1) ? (size - 1) * font.getGlText().spaceX * scale * 0.18f : 0);
    }

    public float measureWidth(String text) {
        return measureWidth(text.split("\n"));
    }

    /**
     * Same per-line sum as getLineWidth, but the font must be set and the maximum starts at 0, so
     * an empty array of lines yields 0.
     */
    public float measureWidth(String[] lines) {
        Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");
        float max = 0;

        for (int iLine = 0; iLine < lines.length; iLine++) {
            String text = lines[iLine];
            final int size = text.length();
            float l = 0;
            for (int i = 0; i < size; i++) {
                int c = text.charAt(i) - 32;
                l += font.getGlText().charWidths[c] * scale * 0.18f;
            }

            l += ((size > 1) ? (size - 1) * font.getGlText().spaceX * scale * 0.18f : 0);

            if (l >= max)
                max = l;
        }

        return max;
    }

    public float measureHeight(String text) {
        return measureHeight(text.split("\n"));
    }

    public float measureHeight(String[] lines) {
        Objects.requireNonNull(font, "The font is null, measuring is not possible, maybe the font was not loaded yet?");

        // Height is one line height per line, halved: charHeight 40, scale 0.1 and 3 lines give
        // 40*0.1*0.18*3/2 = 1.08.
        return (font.getGlText().charHeight * scale * 0.18f * lines.length) / 2;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        // Without a context no editor entries are built and an empty list is returned.
        if (context == null)

            return entries;

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value == null)
                    return;

                // Assigns a new OHString, so the size cache sees a different text and measures
                // again on the next parallel update.
                text = new OHString(value.str_value);
            }

            @Override
            public Variable get() {
                return new Variable("", text.toString() + "");
            }
        }, "Text", InsEntry.Type.MLString));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value == null)
                    return;

                scale = value.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", scale + "");
            }
        }, "Scale", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value == null || value.isNull())
                    return;

                // Copies the int value into the existing ColorINT instead of replacing it, so the
                // render entry holding this same object shows the change.
                color.intColor = value.color_value.intColor;
            }

            @Override
            public Variable get() {
                return new Variable("temp", color);
            }
        }, "Color", InsEntry.Type.Color, context));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value == null) return;
                // Only the field changes; loadFont notices the differing resolution on the next
                // update and loads a matching font.
                resolution = value.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", resolution + "");
            }
        }, "Resolution", InsEntry.Type.SLInt));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // A new file path is picked up by loadFont on the next update through the
                // comparison with loadedFontFile.
                if (value != null) fontFile = value.str_value;
            }

            @Override
            public Variable get() {
                return new Variable("temp", fontFile + "");
            }
        }, "Font", InsEntry.Type.InputFile, FormatDictionaries.FONT));

        return entries;
    }

    @Override
    public Type getType() {
        return Component.Type.Text3D;
    }

    /**
     * Adopts a ready font directly and syncs fontFile and loadedFontFile with it, so loadFont sees
     * no file change, and drops any pending load.
     */
    public void setFont(Font font) {
        fontFile = font.getFile();
        loadedFontFile = fontFile;
        this.font = font;
        pendingFont = null;
    }

    public Font getFont() {
        // A pending font is returned first, since it is the one about to replace the current font.
        if (pendingFont != null)
            return pendingFont;

        return font;
    }

    public OHString getText() {
        return text;
    }

    public void setText(OHString text) {
        this.text = text;
    }

    public void setText(String str) {
        // With no text object yet one is created; otherwise the existing object is updated in
        // place.
        if (text == null) {
            text = new OHString(str);
            return;
        }

        text.set(str);
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        // Null is rejected here because inspector and render code use the color without null
        // checks.
        Objects.requireNonNull(color, "Color can't be null");
        this.color = color;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    @Override
    public Component clone() {
        // Copies only the stored settings with a cloned color; the new instance starts with no
        // font, render entry or runtime wrapper.
        return new Text3D(text.toString(), color.clone(), scale, fontFile, resolution);
    }

    @Override
    public void onDetach() {
        // Same removal as disabledUpdate, so a detached component leaves nothing in the renderer.
        if (text3DRender != null) {
            Engine.graphicsEngine.fontRenderer3D.textElements.remove(text3DRender);
            text3DRender = null;
        }
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created once and reused, so every caller gets the same wrapper.
        if (run == null) {
            run = new JAVARuntime.Text3D(this);
        }
        return run;
    }

    @Override
    public int getIconResource() {
        return R.drawable.text3d;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_soundlistener;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Caches the last measured sizes together with the text, resolution, scale and font they were
     * measured with, so callers can tell when they are stale.
     */
    static class MeasuredSize {

        float totalWidth = 0;
        float totalHeight = 0;

        float charSizeX = 0;
        float charSizeY = 0;

        int resolution = 0;
        float scale = 0;
        Font font = null;

        final OHString measuredText = new OHString();

        boolean compareText(OHString other) {
            if (measuredText.equals(other))
                return true;

            return false;
        }

        boolean compareSizes(int resolution, float scale) {
            return this.resolution == resolution && this.scale == scale;
        }

        void measureText(Font font, float scale, int resolution, OHString text) {
            try {
                // Returns before storing the compared values when the font is not ready, so the
                // next check fails again and measuring is retried.
                if (font == null || font.getGlText() == null || !font.isLoaded())
                    return;

                // The glyph table is prepared for this scale before any widths are read from it.
                font.getGlText().prepareForMeasure(scale);

                String[] lines = text.toString().split("\n");

                measureTotalSizeX(font, scale, lines);
                measureTotalSizeY(font, scale, lines);

                measureCharMaxSizeX(font, scale);
                measureCharMaxSizeY(font, scale);

                // The compared values are stored last, only after all four measurements have
                // finished without an exception.
                measuredText.set(text);
                this.resolution = resolution;
                this.scale = scale;
                this.font = font;
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        private float measureCharMaxSizeX(Font font, float scale) {
            return (charSizeX = font.getGlText().charWidthMax * scale * 0.18f);
        }

        private float measureCharMaxSizeY(Font font, float scale) {
            return (charSizeY = font.getGlText().charHeight * scale * 0.18f);
        }

        private float measureTotalSizeX(Font font, float scale, String[] lines) {
            // Text made only of newlines splits into no lines, leaving the width at -1 and the
            // height at 0; trailing newlines are dropped by split and add no lines.
            float max = -1;
            for (int i = 0; i < lines.length; i++) {
                float t = getStringRenderWidth(font, scale, lines[i]);
                if (t >= max) {
                    max = t;
                }
            }

            return (totalWidth = max);
        }

        /**
         * Same per-character sum plus spacing between characters as getLineWidth, but it takes its
         * font and scale as arguments.
         */
        private float getStringRenderWidth(Font font, float scale, String text) {
            final int size = text.length();
            float l = 0;
            for (int i = 0; i < size; i++) {
                int c = text.charAt(i) - 32;
                l += font.getGlText().charWidths[c] * scale * 0.18f;
            }
            return l + ((size > 1) ? (size - 1) * font.getGlText().spaceX * scale * 0.18f : 0);
        }

        private float measureTotalSizeY(Font font, float scale, String[] lines) {
            // Uses the same halved per-line height formula as measureHeight.
            return (totalHeight = (font.getGlText().charHeight * scale * 0.18f * lines.length) / 2);
        }

    }
}
