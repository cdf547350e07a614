package com.valrerix.enginestable.Engines.Input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valrerix.enginestable.Engines.Input.VOS.Axis;
import com.valrerix.enginestable.Engines.Input.VOS.FTouch;
import com.valrerix.enginestable.Engines.Input.VOS.Key;
import com.valrerix.enginestable.Engines.Input.VOS.KeyboardButton;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's input state. The UI thread hands in Android's touch and key events (onTouchEvent,
 * onKeyEvent); the engine thread turns them into per-frame states in preFrame, so every reader of a
 * frame sees the same down/pressed/up values. frontTouchs are the UI thread's own, unbuffered copy
 * of the fingers for the editor's views. Axes and keys are named virtual inputs that on-screen
 * controls (joysticks, slide areas, key listeners) write and scripts or components read.
 */
public class Input {
    /**
     * Finger slots; a MotionEvent pointer id selects its slot.
     */
    public static final int MAX_TOUCHS = 10;
    /**
     * A press turns into a slide once the finger moved this many dp from where it went down.
     */
    public static final float SLIDE_THRESHOLD_DP = 8f;
    /**
     * Seconds a key is held before it counts as a long press.
     */
    public static final float LONG_PRESS_TIME = 0.5f;

    public static final List<Touch> touchs;
    public static final List<FTouch> frontTouchs;
    private static final RawTouch[] rawTouchs = new RawTouch[MAX_TOUCHS];

    private static final List<Axis> axes = new ArrayList<>();
    private static final List<Key> keys = new ArrayList<>();
    private static final Map<String, KeyboardButton> keyboardButtons = new LinkedHashMap<>();
    private static final List<Key> hardwareKeys = new ArrayList<>();
    private static final Map<Integer, String> keyNames = new HashMap<>();

    private static final AtomicBoolean keyboardOpen = new AtomicBoolean(false);
    private static final AtomicBoolean keyboardCheckPending = new AtomicBoolean(false);
    private static final Rect visibleFrame = new Rect();

    private static float slideThreshold = SLIDE_THRESHOLD_DP;
    private static long lastFrameNanos = 0;

    static {
        List<Touch> t = new ArrayList<>(MAX_TOUCHS);
        List<FTouch> f = new ArrayList<>(MAX_TOUCHS);
        for (int i = 0; i < MAX_TOUCHS; i++) {
            t.add(new Touch(i));
            f.add(new FTouch());
            rawTouchs[i] = new RawTouch();
        }
        touchs = Collections.unmodifiableList(t);
        frontTouchs = Collections.unmodifiableList(f);
    }

    /**
     * What the UI thread last heard of one finger, waiting for the next preFrame.
     */
    private static class RawTouch {
        boolean pressed;
        boolean pendingDown;
        boolean pendingUp;
        float x, y, downX, downY, upX, upY;
    }

    /**
     * Forgets every finger and key state; called when the GL surface is (re)created.
     */
    public static void init() {
        synchronized (rawTouchs) {
            for (int i = 0; i < MAX_TOUCHS; i++) {
                RawTouch raw = rawTouchs[i];
                raw.pressed = false;
                raw.pendingDown = false;
                raw.pendingUp = false;
                touchs.get(i).idleSlot();
                frontTouchs.get(i).setPressed(false);
            }
        }
        synchronized (keyboardButtons) {
            for (KeyboardButton button : keyboardButtons.values()) {
                button.down = false;
                button.pressed = false;
                button.up = false;
                button.longDown = false;
                button.longPressed = false;
                button.downSetted = false;
                button.upSetted = false;
                button.longSetted = false;
            }
        }
        lastFrameNanos = 0;
    }

    /**
     * Takes a touch event in window coordinates (as the Activity receives it). Updates the front
     * touches at once and stores the rest for the next frame. Never consumes the event.
     */
    public static boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        synchronized (rawTouchs) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    press(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex));
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        moveTo(event.getPointerId(i), event.getX(i), event.getY(i));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    release(event.getPointerId(actionIndex), event.getX(actionIndex), event.getY(actionIndex));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        release(event.getPointerId(i), event.getX(i), event.getY(i));
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private static void press(int id, float x, float y) {
        if (id < 0 || id >= MAX_TOUCHS) return;
        RawTouch raw = rawTouchs[id];
        // A tap that came and went since the last frame merges with this press.
        if (raw.pendingDown && raw.pendingUp) raw.pendingUp = false;
        raw.pressed = true;
        raw.pendingDown = true;
        raw.x = raw.downX = x;
        raw.y = raw.downY = y;

        FTouch front = frontTouchs.get(id);
        front.setOldPosition(x, y);
        front.setPosition(x, y);
        front.setSlide(0, 0);
        front.setPressed(true);
    }

    private static void moveTo(int id, float x, float y) {
        if (id < 0 || id >= MAX_TOUCHS) return;
        RawTouch raw = rawTouchs[id];
        if (!raw.pressed) return;
        raw.x = x;
        raw.y = y;

        FTouch front = frontTouchs.get(id);
        front.setOldPosition(front.position.x, front.position.y);
        front.setSlide(x - front.position.x, y - front.position.y);
        front.setPosition(x, y);
    }

    private static void release(int id, float x, float y) {
        if (id < 0 || id >= MAX_TOUCHS) return;
        RawTouch raw = rawTouchs[id];
        if (!raw.pressed) return;
        raw.pressed = false;
        raw.pendingUp = true;
        raw.x = raw.upX = x;
        raw.y = raw.upY = y;

        FTouch front = frontTouchs.get(id);
        front.setOldPosition(front.position.x, front.position.y);
        front.setSlide(x - front.position.x, y - front.position.y);
        front.setPosition(x, y);
        front.setPressed(false);
    }

    /**
     * Takes a hardware key event. The key is named after its key code without the "KEYCODE_"
     * prefix ("A", "SPACE", "BUTTON_A", "DPAD_UP"). Returns true (consumed) when a registered key
     * carries that name, so keys the game does not use keep their default handling (back, volume).
     */
    public static boolean onKeyEvent(KeyEvent event) {
        if (event == null) return false;
        String name = keyName(event.getKeyCode());
        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) return false;

        synchronized (keyboardButtons) {
            KeyboardButton button = keyboardButtons.get(name);
            if (button == null) {
                button = new KeyboardButton();
                button.name = name;
                keyboardButtons.put(name, button);
            }
            int unicode = event.getUnicodeChar();
            button.printableName = unicode != 0 ? String.valueOf((char) unicode) : name;
            button.upperCase = event.isShiftPressed() || event.isCapsLockOn();
            if (action == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) button.downSetted = true;
            } else {
                button.upSetted = true;
            }
        }
        return getKey(name) != null;
    }

    /**
     * The KEYCODE_ constant's name without its prefix, read from KeyEvent's own constants (the
     * platform's keyCodeToString is native and may answer just the number).
     */
    public static String keyName(int keyCode) {
        synchronized (keyNames) {
            if (keyNames.isEmpty()) {
                for (Field field : KeyEvent.class.getFields()) {
                    if (field.getType() == int.class && field.getName().startsWith("KEYCODE_") && Modifier.isStatic(field.getModifiers())) {
                        try {
                            int code = field.getInt(null);
                            if (!keyNames.containsKey(code)) keyNames.put(code, field.getName().substring("KEYCODE_".length()));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            String name = keyNames.get(keyCode);
            if (name != null) return name;
        }
        String name = KeyEvent.keyCodeToString(keyCode);
        if (name.startsWith("KEYCODE_")) name = name.substring("KEYCODE_".length());
        return name;
    }

    /**
     * Opens a frame on the engine thread: the fingers and keys heard since the last frame become
     * this frame's states.
     */
    public static void preFrame(Context context) {
        if (context != null && context.getResources() != null && context.getResources().getDisplayMetrics() != null) {
            slideThreshold = SLIDE_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        }
        long now = System.nanoTime();
        float delta = lastFrameNanos == 0 ? 0 : (now - lastFrameNanos) / 1000000000f;
        lastFrameNanos = now;

        synchronized (rawTouchs) {
            for (int i = 0; i < MAX_TOUCHS; i++) {
                RawTouch raw = rawTouchs[i];
                Touch touch = touchs.get(i);
                if (touch.isPressed() && raw.pendingUp) {
                    touch.endSlot(raw.upX, raw.upY);
                    raw.pendingUp = false;
                } else if (raw.pendingDown) {
                    touch.beginSlot(raw.downX, raw.downY);
                    raw.pendingDown = false;
                } else if (touch.isPressed()) {
                    touch.moveSlot(raw.x, raw.y, slideThreshold);
                } else {
                    raw.pendingUp = false;
                    touch.idleSlot();
                }
            }
        }

        synchronized (keyboardButtons) {
            for (KeyboardButton button : keyboardButtons.values()) {
                if (button.downSetted && !button.pressed) {
                    button.downSetted = false;
                    button.down = true;
                    button.pressed = true;
                    button.up = false;
                    button.pressedTime = 0;
                    button.longSetted = false;
                } else if (button.upSetted && button.pressed) {
                    button.upSetted = false;
                    button.up = true;
                    button.pressed = false;
                    button.longPressed = false;
                } else if (button.pressed) {
                    button.pressedTime += delta;
                    if (!button.longSetted && button.pressedTime >= LONG_PRESS_TIME) {
                        button.longSetted = true;
                        button.longDown = true;
                        button.longPressed = true;
                    }
                } else {
                    button.upSetted = false;
                }

                if (button.down || button.up || button.pressed) {
                    Key key = getKey(button.name);
                    if (key != null) {
                        key.setPressed(button.pressed);
                        key.setDown(button.down);
                        key.setUp(button.up);
                        if (!hardwareKeys.contains(key)) hardwareKeys.add(key);
                    }
                }
            }
        }

        if (context instanceof Activity && keyboardCheckPending.compareAndSet(false, true)) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity.getWindow() != null) {
                            keyboardOpen.set(isKeyboardOpen(activity.getWindow().getDecorView()));
                        }
                    } finally {
                        keyboardCheckPending.set(false);
                    }
                }
            });
        }
    }

    /**
     * Closes a frame: the one-frame pulses of hardware keys end here, so a key's down or up is
     * seen by exactly one frame.
     */
    public static void posFrame() {
        synchronized (keyboardButtons) {
            for (KeyboardButton button : keyboardButtons.values()) {
                button.down = false;
                button.up = false;
                button.longDown = false;
            }
            for (int i = 0; i < hardwareKeys.size(); i++) {
                Key key = hardwareKeys.get(i);
                key.setDown(false);
                key.setUp(false);
            }
            hardwareKeys.clear();
        }
    }

    public static Touch getTouch(int index) {
        if (index < 0 || index >= touchs.size()) return null;
        return touchs.get(index);
    }

    public static int touchCount() {
        return touchs.size();
    }

    /**
     * Returns the axis of that name, creating it on first use; every caller of one name shares it.
     */
    public static Axis registerAxis(OHString name) {
        synchronized (axes) {
            Axis axis = findAxis(name);
            if (axis == null) {
                axis = new Axis(name);
                axes.add(axis);
            }
            return axis;
        }
    }

    public static Axis getAxis(OHString name) {
        synchronized (axes) {
            return findAxis(name);
        }
    }

    public static Axis getAxis(String name) {
        synchronized (axes) {
            for (int i = 0; i < axes.size(); i++) {
                if (axes.get(i).compareName(name)) return axes.get(i);
            }
            return null;
        }
    }

    private static Axis findAxis(OHString name) {
        for (int i = 0; i < axes.size(); i++) {
            if (axes.get(i).compareName(name)) return axes.get(i);
        }
        return null;
    }

    /**
     * Returns the key of that name, creating it on first use; every caller of one name shares it.
     */
    public static Key registerKey(OHString name) {
        synchronized (keys) {
            Key key = findKey(name);
            if (key == null) {
                key = new Key(name);
                keys.add(key);
            }
            return key;
        }
    }

    public static Key getKey(OHString name) {
        synchronized (keys) {
            return findKey(name);
        }
    }

    public static Key getKey(String name) {
        synchronized (keys) {
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i).compareName(name)) return keys.get(i);
            }
            return null;
        }
    }

    private static Key findKey(OHString name) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).compareName(name)) return keys.get(i);
        }
        return null;
    }

    /**
     * The hardware key of that name ("A", "SPACE", ...), or null while it was never pressed.
     */
    public static KeyboardButton getKeyboardButton(String name) {
        if (name == null) return null;
        synchronized (keyboardButtons) {
            for (KeyboardButton button : keyboardButtons.values()) {
                if (button.name.equalsIgnoreCase(name)) return button;
            }
            return null;
        }
    }

    /**
     * Measures on the UI thread: the soft keyboard counts as open when it hides more than a
     * sixth of the window.
     */
    public static boolean isKeyboardOpen(View rootView) {
        if (rootView == null) return false;
        View root = rootView.getRootView();
        int height = root.getHeight();
        if (height <= 0) return false;
        synchronized (visibleFrame) {
            root.getWindowVisibleDisplayFrame(visibleFrame);
            return height - visibleFrame.bottom > height / 6;
        }
    }

    /**
     * The last measurement made for the engine frames; safe to read from any thread.
     */
    public static boolean isKeyboardOpenThreadSafe() {
        return keyboardOpen.get();
    }
}
