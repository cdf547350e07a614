package JAVARuntime;

/**
 * Script-facing access to the engine's touches, virtual axes and hardware keys.
 */
@ClassCategory(cat = "Input")
public class Input {

    private Input() {
    }

    /**
     * The finger slot at index, or null outside 0 to touchCount() - 1.
     */
    @MethodArgs(args = "index")
    public static Touch getTouch(int index) {
        com.valrerix.enginestable.Engines.Input.VOS.Touch touch = com.valrerix.enginestable.Engines.Input.Input.getTouch(index);
        return touch != null ? touch.toJAVARuntime() : null;
    }

    /**
     * The number of finger slots, pressed or not.
     */
    public static int touchCount() {
        return com.valrerix.enginestable.Engines.Input.Input.touchCount();
    }

    /**
     * The axis an on-screen control (joystick, slide area, driving wheel) writes under that name,
     * or null while none uses it.
     */
    @MethodArgs(args = "name")
    public static Axis getAxis(String name) {
        com.valrerix.enginestable.Engines.Input.VOS.Axis axis = com.valrerix.enginestable.Engines.Input.Input.getAxis(name);
        return axis != null ? axis.toJAVARuntime() : null;
    }

    /**
     * The hardware key of that name ("A", "SPACE", "BUTTON_A"...), or null while it was never
     * pressed.
     */
    @MethodArgs(args = "name")
    public static KeyboardButton getKeyboardButton(String name) {
        com.valrerix.enginestable.Engines.Input.VOS.KeyboardButton button = com.valrerix.enginestable.Engines.Input.Input.getKeyboardButton(name);
        return button != null ? button.toJAVARuntime() : null;
    }
}
