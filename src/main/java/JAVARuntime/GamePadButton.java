/*
 * Exposes four flags of an engine gamepad button (pressed, down, longDown and longPressed) to
 * scripts. Every accessor reads or writes the wrapped object's public field directly, so any
 * change is seen by anything holding the same engine button.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Input")
public class GamePadButton {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Input.VOS.GamePadButton gamePadButton;

    @IgnoreAutoComplete
    public GamePadButton(com.valrerix.enginestable.Engines.Input.VOS.GamePadButton gamePadButton) {
        this.gamePadButton = gamePadButton;
    }

    public GamePadButton() {
        // A new engine button is created here, so flags set on this instance affect no existing
        // input state.
        this.gamePadButton = new com.valrerix.enginestable.Engines.Input.VOS.GamePadButton();
    }

    @HideGetSet
    public boolean isPressed() {
        return gamePadButton.pressed;
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setPressed(boolean value) {
        // Each setter stores only its own flag and never adjusts the other three.
        gamePadButton.pressed = value;
    }

    @HideGetSet
    public boolean isDown() {
        return gamePadButton.down;
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setDown(boolean value) {
        gamePadButton.down = value;
    }

    @HideGetSet
    public boolean isLongDown() {
        return gamePadButton.longDown;
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setLongDown(boolean value) {
        gamePadButton.longDown = value;
    }

    @HideGetSet
    public boolean isLongPressed() {
        return gamePadButton.longPressed;
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setLongPressed(boolean value) {
        gamePadButton.longPressed = value;
    }
}
