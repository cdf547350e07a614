/*
 * Opens an editor session, finds its GL surface view in the window's view tree, and checks that a
 * key registered through Input reads as pressed one frame after a down event and as released one
 * frame after the up event. Key events reach the game by two routes, straight to the surface and
 * to the window's decor view. The second route also checks that the scripting side's Input sees
 * the same game pad button.
 */
package com.valrerix.enginestable.Engines.Engine.Renders;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Key;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Hardware keys sent to the editor's GL surface or window reach the keys the game registered,
 * frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OGLSurfaceViewKeysTest {

    /**
     * Depth-first search of the view tree. It returns the view itself if it is the surface,
     * otherwise the first match among the children in child order, and null when nothing matches,
     * including for a leaf that is not a ViewGroup.
     */
    private static OGLSurfaceView find(View view) {
        if (view instanceof OGLSurfaceView) return (OGLSurfaceView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                OGLSurfaceView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void registeredKeyIsPressedWhileHeldOnTheSurface() throws Exception {
        EditorSession editor = new EditorSession("Keys");
        OGLSurfaceView surface = find(editor.activity.getWindow().getDecorView());
        // Fails here with a clear assertion, instead of with a NullPointerException further down,
        // if the editor layout holds no surface.
        assertTrue(surface != null);
        Key jump = Input.registerKey(new OHString("space"));

        assertTrue(surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
        // Key state is read only after a frame runs, so the press is expected to take effect
        // during frame processing rather than at dispatch.
        editor.frames(1);
        assertTrue(jump.isPressed());
        assertTrue(surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)));
        editor.frames(1);
        assertFalse(jump.isPressed());

        // Sent to the editor's window (nothing focuses the surface), a game pad's button reaches
        // Input and the scripts' Input.
        Key fire = Input.registerKey(new OHString("button_a"));
        KeyEvent button = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        // The source is set so the event reads as a game pad button rather than as a keyboard key.
        button.setSource(InputDevice.SOURCE_GAMEPAD);
        // The dispatch result is not asserted on this route; only the key state after the next
        // frame is checked.
        editor.activity.getWindow().getDecorView().dispatchKeyEvent(button);
        editor.frames(1);
        assertTrue(fire.isPressed());
        assertTrue(JAVARuntime.Input.getKeyboardButton("BUTTON_A").isPressed());
    }
}
