/*
 * Holds one font file at one resolution, turns it into a GLText on demand, and measures text with
 * that GLText's glyph tables. Loading runs in updateSync and only while pendingLoad is set, so the
 * caller sets the flag and then keeps calling updateSync from its update loop. The measuring
 * methods read glText directly and expect it to be non-null, so they must not run before the first
 * updateSync has created it.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.GLText;

import java.io.InputStream;

public class Font {

    /**
     * Built by the first toJAVARuntime call and returned by every later call.
     */
    JAVARuntime.Font run;

    private boolean loaded = false;
    private GLText glText = null;

    private boolean pendingLoad;
    private final String file;
    private final int resolution;

    public Font(String file, int resolution) {
        this.file = file;
        this.resolution = resolution;
    }

    /**
     * Executed from FontController.update
     */
    public void updateSync() {
        if (pendingLoad) {

            // The GLText is created before the file is opened, so getGlText() is non-null after
            // this call even if the stream turns out to be null or loading fails.
            glText = new GLText();
            InputStream inputStream = Core.classExporter.getInputStream(file);
            if (inputStream != null) {
                // loaded takes GLText.load's result, so a failed load leaves glText set but loaded
                // false.
                loaded = glText.load(inputStream, resolution, 0, 0);
                try {
                    inputStream.close();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                pendingLoad = false;
            } else {
                // pendingLoad stays true here, so each later updateSync call tries to open the
                // file again.
                System.out.println("Failed to load font, due InputStream is null");
            }
        }
    }

    public GLText getGlText() {
        return glText;
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    public String getFile() {
        return file;
    }

    public int getResolution() {
        return resolution;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public float measureWidth(String text) {
        return measureWidth(text.split("\n"));
    }

    public float measureWidth(String[] text) {
        float biggest = 0;

        for (int t = 0; t < text.length; t++) {
            String s = text[t];
            int l = s.length();

            float startX = 0;
            for (int i = 0; i < l; i++) {
                // charWidths is indexed from character code 32, so code 32 maps to entry 0. Codes
                // outside it take the last entry, the unknown glyph that GLText draws for them.
                int idx = s.charAt(i) - 32;
                if (idx < 0 || idx >= getGlText().charWidths.length) {
                    idx = getGlText().charWidths.length - 1;
                }
                // Each glyph width is scaled by 0.18, the same base factor the renderers pass to
                // setScale, so the result matches text drawn at scale 1.
                startX += getGlText().charWidths[idx] * 1f * 0.18f;
            }
            // A line of l characters has l-1 gaps, e.g. "abc" adds 2 * spaceX * 0.18; a single
            // character or an empty line adds none.
            startX += (l > 1 ? ((l - 1) * getGlText().spaceX * 1f * 0.18f) : 0);

            if (startX >= biggest) {
                biggest = startX;
            }
        }

        return biggest;
    }

    public float measureHeight(String text) {
        return measureHeight(text.split("\n"));
    }

    public float measureHeight(String[] text) {
        // Half of line height times line count, e.g. charHeight 100 with 2 lines gives 100 * 0.18
        // * 2 / 2 = 18.
        return (getGlText().charHeight * 1f * 0.18f * text.length) / 2f;
    }

    public boolean compare(String file, int resolution) {
        return getFile().equals(file) && getResolution() == resolution;
    }

    /**
     * Lazily creates the runtime wrapper once and caches it in run.
     */
    public JAVARuntime.Font toJAVARuntime() {
        JAVARuntime.Font regColor = run;
        if (regColor == null) {
            regColor = new JAVARuntime.Font(this);
            run = regColor;
        }

        return regColor;
    }
}
