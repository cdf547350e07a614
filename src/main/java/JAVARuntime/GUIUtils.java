package JAVARuntime;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;

/**
 * Helpers for screen GUI input.
 */
@ClassCategory(cat = {"GUI"})
public class GUIUtils {
    /**
     * Which touches count: any, just pressed (Down), just released (Up), held (Pressed) or moved
     * (Slided).
     */
    public enum TouchFilter {
        All, Down, Up, Pressed, Slided
    }

    public static boolean applyFilter(Touch touch, TouchFilter filter) {
        if (touch == null) return false;
        switch (filter) {
            case Down:
                return touch.isDown();
            case Up:
                return touch.isUp();
            case Pressed:
                return touch.isPressed();
            case Slided:
                return touch.slided;
            default:
                return true;
        }
    }
}
