package com.valrerix.enginestable.Engines.Engine.TextRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import JAVARuntime.GUIText;

/**
 * Glyph metrics need real font rendering, so this runs in native graphics mode (its file textures
 * need surefire's --add-opens java.base/java.io=ALL-UNNAMED).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FontRenderer2DTest.TextGLES20.class)
public class FontRenderer2DTest {

    /**
     * Keeps the pixels uploaded to each texture and the index counts drawn from client buffers.
     */
    @Implements(GLES20.class)
    public static class TextGLES20 extends DeviceFrames.DeviceGLES20 {
        static final Map<Integer, ByteBuffer> uploads = new HashMap<>();
        static final List<Integer> drawnIndices = new ArrayList<>();
        static int bound;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            bound = texture;
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
            if (pixels instanceof ByteBuffer) uploads.put(bound, (ByteBuffer) pixels);
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            drawnIndices.add(count);
        }
    }

    @Test
    public void aScriptsTextIsDrawnOverTheGamePanelWithTheDefaultFont() {
        DeviceFrames device = new DeviceFrames("Text", R.id.advanced);
        device.showGamePanel();
        device.frames(10);

        // The default font's glyph atlas is uploaded with glyphs drawn on it.
        Font font = Engine.fontController.default_25;
        assertTrue(font.isLoaded());
        ByteBuffer atlas = TextGLES20.uploads.get(font.getGlText().oglPointers.textureId);
        boolean inked = false;
        for (int i = 3; i < atlas.capacity(); i += 4) inked |= atlas.get(i) != 0;
        assertTrue(inked);
        // Asking again for a loaded font hands out the same one; another size is a font of its own.
        assertSame(font, Engine.fontController.loadDefault(25));
        assertNotSame(font, Engine.fontController.loadDefault(30));
        // A character outside the atlas is measured as the blank glyph it is drawn with.
        assertEquals(font.measureWidth("Ol "), font.measureWidth("Olá"), 1e-4f);

        // A text queued by a script is drawn in the next frame, six indices a glyph.
        TextGLES20.drawnIndices.clear();
        GUIText text = new GUIText("Hello");
        text.set(10, 10, 200, 40);
        text.draw();
        device.frames(1);
        assertTrue(TextGLES20.drawnIndices.contains(5 * 6));
        TextGLES20.drawnIndices.clear();
        device.frames(1);
        assertFalse(TextGLES20.drawnIndices.contains(5 * 6));
    }
}
