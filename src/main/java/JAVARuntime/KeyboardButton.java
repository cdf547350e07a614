/*
 * Gives scripts a read-only view of one keyboard key. Each getter reads the matching field of the
 * wrapped engine key at call time, so the values follow whatever the engine last wrote there and
 * nothing is cached here.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing view of a hardware key's states for the current frame.
 */
@ClassCategory(cat = "Input")
public class KeyboardButton {
    /**
     * This is the engine key that every getter reads. It is hidden from autocomplete but public,
     * so replacing it points every getter at another key.
     */
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Input.VOS.KeyboardButton keyboardButton;

    @IgnoreAutoComplete
    public KeyboardButton(com.valrerix.enginestable.Engines.Input.VOS.KeyboardButton keyboardButton) {
        // There is no null check, so a null key here only fails at the first getter call.
        this.keyboardButton = keyboardButton;
    }

    @HideGetSet
    public String getName() {
        return keyboardButton.name;
    }

    @HideGetSet
    public String getPrintableName() {
        return keyboardButton.printableName;
    }

    @HideGetSet
    public boolean isUpperCase() {
        return keyboardButton.upperCase;
    }

    /**
     * Seconds the key has been held in the current press.
     */
    @HideGetSet
    public float getPressedTime() {
        return keyboardButton.pressedTime;
    }

    @HideGetSet
    public boolean isDown() {
        return keyboardButton.down;
    }

    @HideGetSet
    public boolean isPressed() {
        return keyboardButton.pressed;
    }

    @HideGetSet
    public boolean isLongDown() {
        return keyboardButton.longDown;
    }

    @HideGetSet
    public boolean isLongPressed() {
        return keyboardButton.longPressed;
    }

    @HideGetSet
    public boolean isUp() {
        return keyboardButton.up;
    }
}
