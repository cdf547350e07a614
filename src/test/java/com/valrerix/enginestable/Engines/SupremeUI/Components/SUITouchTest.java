/*
 * Runs the editor's game view under Robolectric on a 1280 x 800 dp landscape screen and places a
 * canvas holding one 100 x 50 pixel control. It starts the game and feeds Android MotionEvents at
 * screen coordinates to check how buttons, key listeners, joysticks, check boxes and scroll views
 * react. play must run first in every test: it creates a fresh EditorSession and records left and
 * bottom, the game view's bottom left corner in screen pixels. Every touch position is offset from
 * that corner. touch then runs two frames so the engine has consumed the event before a test
 * asserts on it.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Input.VOS.Axis;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;

import JAVARuntime.SUnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A finger on the screen reaches the SupremeUI controls of the running game through the game view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SUITouchTest {
    private EditorSession editor;

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the meta state is 0; the event is
        // built at absolute screen coordinates.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        editor.activity.dispatchTouchEvent(event);
        // The event goes back to Android's pool once it has been dispatched.
        event.recycle();
        // Two frames let the engine pick up the queued touch and update control state before the
        // caller checks it.
        editor.frames(2);
    }

    /**
     * Screen y grows downwards, so left + 50, bottom - 25 is the centre of the 100 x 50 control in
     * the view's bottom left corner.
     */
    private float left, bottom;

    /**
     * Opens the game view, puts a canvas with one 100 x 50 pixel control in its bottom left corner
     * and plays the game.
     */
    private void play(SUIComponent control) throws Exception {
        editor = new EditorSession("SUITouch");
        editor.openPanel("Game", GameView.class);
        GameObject canvas = new GameObject("Canvas");
        canvas.addComponent(new SUIController());
        GameObject object = new GameObject("Control");
        SUIRect rect = new SUIRect(new SUICoordinatorInjection());
        rect.setInt("width", 100);
        rect.setUnit("widthUnitType", SUIUnit.UnitType.Pixel);
        rect.setInt("height", 50);
        rect.setUnit("heightUnitType", SUIUnit.UnitType.Pixel);
        object.addComponent(rect);
        object.addComponent(control);
        canvas.addChild(object);
        // The canvas is queued for instantiation instead of being added to the world at once, so
        // it appears when the world processes its queue.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(canvas, null));

        Core.gameController.startGame(editor.activity);
        // Waits until the game runs and is not paused; the three extra frames let the canvas be
        // instantiated and laid out.
        editor.framesUntil(GameController::isRunningExcludePaused);
        editor.frames(3);
        PercentageRect view = GameView.staticCalls.getRect();
        left = view.getX() * Screen.getWidth();
        // The view rect is in screen fractions. For example, y 0.1 and h 0.8 on an 800 pixel high
        // screen put the bottom edge at (0.1 + 0.8) × 800 = 720 pixels.
        bottom = (view.getY() + view.getH()) * Screen.getHeight();
        // The view must be wider than 200 pixels, so that touches at left + 150 and left + 180
        // still land in the game view, beside the control.
        assertTrue(view.getW() * Screen.getWidth() > 200);
    }

    @Test
    public void buttonIsPressedOnlyWhileAFingerIsOnItsRect() throws Exception {
        SUIButton button = new SUIButton();
        play(button);

        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        assertTrue(button.isPressed());
        touch(MotionEvent.ACTION_UP, left + 50, bottom - 25);
        assertFalse(button.isPressed());

        // Beside the button, or above it, nothing is pressed.
        touch(MotionEvent.ACTION_DOWN, left + 150, bottom - 25);
        // x = 150 is 50 pixels right of the control's 100 pixel width.
        assertFalse(button.isPressed());
        touch(MotionEvent.ACTION_UP, left + 150, bottom - 25);
        // y = bottom - 75 is 25 pixels above the control's 50 pixel height.
        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 75);
        assertFalse(button.isPressed());
        touch(MotionEvent.ACTION_UP, left + 50, bottom - 75);
    }

    @Test
    public void buttonRaisesUpOnceOnReleaseAndNotAgainWhileIdle() throws Exception {
        SUIButton button = new SUIButton();
        play(button);
        int ups = 0;
        for (int i = 0; i < 6; i++) {
            editor.frames(1);
            if (button.isUp()) ups++;
        }
        // With no finger down, isUp stays false in every idle frame.
        assertEquals(0, ups);

        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        long t = SystemClock.uptimeMillis();
        // The release is dispatched without touch's two frames, so the loop below sees the very
        // first frame after it; isUp must hold in exactly one of those six frames.
        MotionEvent event = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 50, bottom - 25, 0);
        editor.activity.dispatchTouchEvent(event);
        event.recycle();
        for (int i = 0; i < 6; i++) {
            editor.frames(1);
            if (button.isUp()) ups++;
        }
        assertEquals(1, ups);
    }

    @Test
    public void keyListenerReleasesItsKeyWhenDisabledWhilePressed() throws Exception {
        SUIKeyEventListener listener = new SUIKeyEventListener("fire");
        play(listener);
        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        // The listener presses the named input key while a finger is on its rect.
        assertTrue(Input.getKey("fire").isPressed());

        listener.enabled = false;
        editor.frames(2);
        // Disabling the listener while its key is held must release the key within two frames, not
        // leave it stuck pressed.
        assertFalse(Input.getKey("fire").isPressed());
    }

    @Test
    public void joystickFollowsTheFingerIntoItsNamedAxisMovesItsHandleAndCentresOnRelease() throws Exception {
        SUIJoystick joystick = new SUIJoystick();
        joystick.setAxisName("move");
        play(joystick);
        // Registers or looks up the axis named "move", the one the joystick was told to write to.
        Axis axis = Input.registerAxis(new OHString("move"));
        // A 20 x 10 pixel handle, its units set by a script by the size's name: 80 x 40 pixels of travel.
        GameObject handle = new GameObject("Handle");
        SUIRect handleRect = new SUIRect(new SUICoordinatorInjection());
        handle.addComponent(handleRect);
        // The script wrapper sets units by the size's own name ("width") rather than the
        // component's "widthUnitType" field name.
        JAVARuntime.SUIRect script = (JAVARuntime.SUIRect) handleRect.toJAVARuntime();
        script.setInt("width", 20);
        script.setUnit("width", SUnitType.Pixel);
        script.setInt("height", 10);
        script.setUnit("height", SUnitType.Pixel);
        joystick.gameObject.addChild(handle);
        editor.frames(3);
        // The idle handle sits centred: (100 - 20) / 2 = 40 from the left and (50 - 10) / 2 = 20
        // from the bottom.
        assertEquals(40, handleRect.getInt("leftMargin"));
        assertEquals(20, handleRect.getInt("bottomMargin"));

        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        assertTrue(joystick.isPressed());
        // Right of the centre by 40 of its half width of 50, and up by 10 of 25.
        touch(MotionEvent.ACTION_MOVE, left + 90, bottom - 35);
        // x = 40 / 50 = 0.8; y = 10 / 25 = 0.4, positive because the finger moved up the screen.
        assertEquals(0.8f, joystick.getAxis().x, 0.05f);
        assertEquals(0.4f, joystick.getAxis().y, 0.05f);
        // The same values reach the input axis the joystick names, not only the joystick itself.
        assertEquals(0.8f, axis.value.x, 0.05f);
        assertEquals(0.4f, axis.value.y, 0.05f);
        // The handle eases towards 0.9 of its travel right and 0.7 of it up, in pixels.
        editor.framesUntil(() -> handleRect.getInt("leftMargin") > 66 && handleRect.getInt("bottomMargin") > 26);
        // The eased margins must never pass the full travel of 80 by 40 pixels.
        assertTrue(handleRect.getInt("leftMargin") <= 80 && handleRect.getInt("bottomMargin") <= 40);
        assertEquals(SUnitType.Pixel, script.getUnit("leftMargin"));
        // The margins stay in pixels whether they are read through the script wrapper or through
        // the component.
        assertEquals(SUIUnit.UnitType.Pixel, handleRect.getUnit("bottomMargin"));

        touch(MotionEvent.ACTION_UP, left + 90, bottom - 35);
        assertFalse(joystick.isPressed());
        // Releasing the finger recentres the joystick and zeroes the named axis.
        assertEquals(0, axis.value.x, 0.001f);
        assertEquals(0, axis.value.y, 0.001f);
    }

    @Test
    public void checkBoxTogglesOnATapThatEndsOnItButNotOnOneDraggedOff() throws Exception {
        SUICheckBox box = new SUICheckBox();
        play(box);

        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        // The box toggles on release, not on press.
        assertFalse(box.isChecked());
        touch(MotionEvent.ACTION_UP, left + 50, bottom - 25);
        assertTrue(box.isChecked());
        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        touch(MotionEvent.ACTION_UP, left + 50, bottom - 25);
        assertFalse(box.isChecked());

        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        // The finger is dragged 80 pixels past the control's right edge and released there, so the
        // tap is cancelled and nothing toggles.
        touch(MotionEvent.ACTION_MOVE, left + 180, bottom - 25);
        touch(MotionEvent.ACTION_UP, left + 180, bottom - 25);
        assertFalse(box.isChecked());
    }

    @Test
    public void scrollViewContentFollowsAFingerDraggedOnItButNotBesideIt() throws Exception {
        SUIScrollView scroll = new SUIScrollView();
        // The scroll offset is set before play, so the view starts part way down its 150 pixel
        // range.
        scroll.setScrollY(75);
        play(scroll);
        // Content 200 pixels high in the 50 pixel high view: 150 pixels to scroll.
        GameObject content = new GameObject("Content");
        SUIRect contentRect = new SUIRect(new SUICoordinatorInjection());
        content.addComponent(contentRect);
        GameObject item = new GameObject("Item");
        SUIRect itemRect = new SUIRect(new SUICoordinatorInjection());
        itemRect.setInt("width", 100);
        itemRect.setUnit("widthUnitType", SUIUnit.UnitType.Pixel);
        itemRect.setInt("height", 200);
        itemRect.setUnit("heightUnitType", SUIUnit.UnitType.Pixel);
        item.addComponent(itemRect);
        content.addChild(item);
        scroll.gameObject.addChild(content);
        editor.frames(3);
        // With a scroll of 75 the content is laid out 75 pixels off, at screen y -75.
        assertEquals(-75, contentRect.getScreenY());

        // Up by 30 pixels on the view: the content goes up with the finger.
        touch(MotionEvent.ACTION_DOWN, left + 50, bottom - 25);
        touch(MotionEvent.ACTION_MOVE, left + 50, bottom - 40);
        touch(MotionEvent.ACTION_MOVE, left + 50, bottom - 55);
        touch(MotionEvent.ACTION_UP, left + 50, bottom - 55);
        // The finger rose 30 pixels (from bottom - 25 to bottom - 55), so the scroll grows from 75
        // to 105 and the content's y moves from -75 to -45.
        assertEquals(105, scroll.getScrollY());
        assertEquals(-45, contentRect.getScreenY());

        // A drag beside the view scrolls nothing.
        touch(MotionEvent.ACTION_DOWN, left + 150, bottom - 25);
        touch(MotionEvent.ACTION_MOVE, left + 150, bottom - 55);
        touch(MotionEvent.ACTION_UP, left + 150, bottom - 55);
        assertEquals(105, scroll.getScrollY());
    }
}
