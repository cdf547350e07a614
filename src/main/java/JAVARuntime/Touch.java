package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing view of one finger slot. Positions are pixels of the game view, y growing
 * downwards; the slide is the movement since the previous frame.
 */
@ClassCategory(cat = "Input")
public class Touch {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Input.VOS.Touch touch;

    @IgnoreAutoComplete
    public Touch(com.valrerix.enginestable.Engines.Input.VOS.Touch touch) {
        this.touch = touch;
    }

    /**
     * True on the first frame of a press only.
     */
    @HideGetSet
    public boolean isDown() {
        return touch.isDown();
    }

    /**
     * True from the down frame until the finger lifts.
     */
    @HideGetSet
    public boolean isPressed() {
        return touch.isPressed();
    }

    /**
     * True on the frame the finger lifts only.
     */
    @HideGetSet
    public boolean isUp() {
        return touch.isUp();
    }

    /**
     * True once the finger moved away from where it went down; stays true until the next press.
     */
    @HideGetSet
    public boolean isSlided() {
        return touch.isSlided();
    }

    /**
     * A new vector each call.
     */
    @HideGetSet
    public Vector2 getPosition() {
        return new Vector2(touch.getGameViewPosition(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2()));
    }

    /**
     * A new vector each call.
     */
    @HideGetSet
    public Vector2 getSlide() {
        return new Vector2(touch.getSlide(new com.valrerix.enginestable.Engines.Engine.Vector.Vector2()));
    }

    @Override
    public String toString() {
        return touch.toString();
    }
}
