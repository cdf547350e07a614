/*
 * Caches fonts by file and resolution and moves them through a deferred load. loadFont returns a
 * tracked font that matches and is still reachable, or else queues a new pending Font in
 * toAppendFonts. update loads queued fonts, promotes each one that has a GLText into references,
 * retries pending loads on live fonts, and drops references whose font was garbage collected after
 * destroying their GL pointers. All lists are static, so every controller instance shares them,
 * and lostContext empties them.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender;

import com.valrerix.enginestable.Engines.Utils.ListUtils.ListRemover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontController implements Serializable {

    public static final String DEFAULT_FONT = "@@ASSET@@/Engine/Fonts/trim.ttf";

    /**
     * Fonts are held weakly through FontReference, so a font nobody else keeps is collected and
     * then cleaned up by update.
     */
    public final static List<FontReference> references = Collections.synchronizedList(new ArrayList<>());

    public final static List<Font> toAppendFonts = Collections.synchronizedList(new ArrayList<>());
    public final static List<Font> toRemoveAppendFonts = Collections.synchronizedList(new ArrayList<>());
    public final static List<FontReference> toDeleteReferences = new ArrayList<>();

    /**
     * Created when the controller is constructed, so it starts out pending; renderers check
     * isLoaded before drawing with it.
     */
    public final Font default_25 = loadDefault(25);

    public void update() {
        ListRemover.removeNulls(references);

        synchronized (toAppendFonts) {
            for (int a = 0; a < toAppendFonts.size(); a++) {
                Font font = toAppendFonts.get(a);
                font.updateSync();

                // updateSync creates the GLText before reading the file, so a font moves to
                // references after its first update even if its stream was null; its retry then
                // happens in the references loop below.
                if (font.getGlText() != null) {
                    references.add(new FontReference(font));
                    toRemoveAppendFonts.add(font);
                }
            }

            // Removal happens after the loop, because removing while indexing would skip the entry
            // that follows.
            toAppendFonts.removeAll(toRemoveAppendFonts);
            toRemoveAppendFonts.clear();
        }

        synchronized (references) {
            for (int a = 0; a < references.size(); a++) {
                FontReference reference = references.get(a);
                if (reference != null) {
                    // validate is false once the font was collected; the reference still holds the
                    // GL pointers, so they are destroyed here.
                    if (!reference.validate()) {
                        toDeleteReferences.add(reference);
                        if (reference.pointers != null) {
                            reference.pointers.destroy();
                            reference.pointers = null;
                        }
                    } else {
                        // Runs on every live font each frame, but updateSync only does work while
                        // pendingLoad is set.
                        reference.get().updateSync();
                    }
                }
            }
        }

        if (!toDeleteReferences.isEmpty()) {
            references.removeAll(toDeleteReferences);
            toDeleteReferences.clear();
        }
    }

    public Font loadDefault(int resolution) {
        return loadFont(DEFAULT_FONT, resolution);
    }

    public Font loadFont(String file, int resolution) {
        if (file == null || file.isEmpty()) {
            return null;
        }

        synchronized (references) {
            for (int a = 0; a < references.size(); a++) {
                FontReference ref = references.get(a);

                // Only promoted, still-reachable fonts are searched, so two loadFont calls for the
                // same font before an update each queue their own Font.
                if (ref != null && ref.weakTest()) {
                    Font font = ref.get();
                    if (font.compare(file, resolution)) {
                        return font;
                    }
                }
            }
        }

        final Font font = new Font(file, resolution);
        font.setPendingLoad(true);

        synchronized (toAppendFonts) {
            toAppendFonts.add(font);
        }

        return font;
    }

    /**
     * Clears the shared lists without calling destroy on any pointers.
     */
    public static void lostContext() {
        synchronized (references) {
            references.clear();
        }

        synchronized (toAppendFonts) {
            toAppendFonts.clear();
        }

        synchronized (toDeleteReferences) {
            toDeleteReferences.clear();
        }
    }

}
