/*
 * Checks how Input turns Android events into per-frame state. Touch and key events are held until
 * preFrame applies them, and the front touch list sees the finger at once. One touch object is
 * followed through down, pressed, slide, up and released, and a tap that falls between two frames
 * still shows down and then up. Named axes and keys are shared regardless of case, and a hardware
 * key is consumed only once a key is registered for it. Each test starts from Input.init, so state
 * does not carry between tests.
 */
package com.valrerix.enginestable.Engines.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valrerix.enginestable.Engines.Input.VOS.Key;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    private static void send(int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event is recycled right after, so
        // Input has to read what it needs during the call.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        Input.onTouchEvent(event);
        event.recycle();
    }

    @Before
    public void reset() {
        // Resets all touch, axis and key state before each test.
        Input.init();
    }

    @Test
    public void touchGoesDownSlidesAndLiftsFrameByFrame() {
        send(MotionEvent.ACTION_DOWN, 100, 200);
        // The editor's own views see the finger at once, the engine only from the next frame.
        assertTrue(Input.frontTouchs.get(0).isPressed());
        Touch touch = Input.getTouch(0);
        // The engine's touch object stays unpressed until preFrame applies the event.
        assertFalse(touch.isPressed());

        Input.preFrame(null);
        assertTrue(touch.isDown());
        assertTrue(touch.isPressed());
        // The runtime's touch is the same object the engine touch converts to, so scripts see the
        // same state.
        assertSame(touch.toJAVARuntime(), JAVARuntime.Input.getTouch(0));
        assertTrue(JAVARuntime.Input.getTouch(0).isDown());

        send(MotionEvent.ACTION_MOVE, 160, 200);
        Input.preFrame(null);
        assertFalse(touch.isDown());
        // The slide is 160 - 100 = 60 on X.
        assertEquals(60f, touch.getSlide().x, 0.001f);
        assertTrue(touch.slided);

        send(MotionEvent.ACTION_UP, 160, 200);
        Input.preFrame(null);
        assertTrue(touch.isUp());
        assertFalse(touch.isPressed());
        // A drag stays a slide on its up frame, so it is not taken for a tap.
        assertTrue(touch.slided);

        // One frame after the up frame, the up flag clears and the touch counts as released.
        Input.preFrame(null);
        assertFalse(touch.isUp());
        assertTrue(touch.isReleased());
    }

    @Test
    public void tapBetweenTwoFramesIsStillSeenDownThenUp() {
        send(MotionEvent.ACTION_DOWN, 10, 10);
        send(MotionEvent.ACTION_UP, 10, 10);
        Touch touch = Input.getTouch(0);

        // Down and up arrived before any frame, yet the first frame still shows down and the
        // second shows up.
        Input.preFrame(null);
        assertTrue(touch.isDown());
        // Down and up at the same point, so this is not a slide.
        assertFalse(touch.slided);
        Input.preFrame(null);
        assertTrue(touch.isUp());
    }

    @Test
    public void namedAxesAndKeysAreSharedAndHardwareKeysDriveThem() {
        // Axis names ignore case: "move" and "MOVE" give the same object.
        assertSame(Input.registerAxis(new OHString("move")), Input.registerAxis(new OHString("MOVE")));
        assertNotNull(JAVARuntime.Input.getAxis("move"));

        KeyEvent space = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
        // Keys nothing registered keep their default handling.
        assertFalse(Input.onKeyEvent(space));
        Key key = Input.registerKey(new OHString("space"));
        assertTrue(Input.onKeyEvent(space));

        Input.preFrame(null);
        // The key is both down and pressed on the frame that applies the event.
        assertTrue(key.isDown());
        assertTrue(key.isPressed());
        // The runtime looks the key up by "SPACE" while it was registered as "space".
        assertTrue(JAVARuntime.Input.getKeyboardButton("SPACE").isDown());
        // posFrame clears the down flag but leaves the key pressed.
        Input.posFrame();
        assertFalse(key.isDown());
        assertTrue(key.isPressed());

        Input.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        Input.preFrame(null);
        // On the frame that applies the release, the key reads up and no longer pressed.
        assertTrue(key.isUp());
        assertFalse(key.isPressed());
    }
}
