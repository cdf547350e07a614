/*
 * Animates a game object as a button. press() marks it pressed, and each running parallel update
 * lerps the position toward a pressed point, then back to where it started once the reset delay
 * has passed. The rest position is captured on the first running frame. The pressed point is
 * rebuilt from it whenever the movement direction or distance differs from the cached activeMD and
 * activeDistance. The locked flag only blocks new presses. Settings are edited through inspector
 * entries or setters, and the static block registers the class under the Prototyping menu.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class PhysicalButton extends Component {
    public static final String SERIALIZED_NAME = "PhysicalButton";
    public static final Class SERIALIZED_CLASS_TYPE = PhysicalButton.class;


    //JRT
    JAVARuntime.Component run;

    /**
     * true - Can't be pressed
     */
    @Expose
    private boolean locked = false;


    /**
     * Direction in local position where the button is moved before reset
     */
    @Expose
    private Vector3 movementDirection = new Vector3(0, 0, 1);

    /**
     * The magnitude of the movement
     */
    @Expose
    private float movementDistance = 1;

    /**
     * Delay before reset
     */
    @Expose
    private float resetDelay = .5f;

    /**
     * Lerp value used
     */
    @Expose
    private float lerpSpeed = .5f;


    /**
     * Set by press, and cleared by parallelUpdate once activeTime reaches resetDelay.
     */
    private boolean pressed = false;

    /**
     * Stays null until the first running parallelUpdate, which clones the current position once.
     * Nothing here resets it, so later position changes do not move the rest point.
     */
    private Vector3 startPosition;

    private final Vector3 pressedPosition = new Vector3();

    private float activeTime = 0;

    /**
     * Starts at -9999, and activeDistance starts at NaN, so the first check in parallelUpdate
     * always recomputes pressedPosition. NaN never equals any distance, so that comparison alone
     * forces the first rebuild.
     */
    private final Vector3 activeMD = new Vector3(-9999); // The active movement Direction

    private float activeDistance = Float.NaN; // The active movement distance

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return PhysicalButton.SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }

            @Override
            public String getSerializedName() {
                return PhysicalButton.SERIALIZED_NAME;
            }
        });
    }

    public PhysicalButton() {
        super(SERIALIZED_NAME);
    }

    public PhysicalButton(boolean locked, Vector3 movementDirection, float movementDistance, float resetDelay, float lerpSpeed) {
        super(SERIALIZED_NAME);
        this.locked = locked;
        this.movementDirection = movementDirection;
        this.movementDistance = movementDistance;
        this.resetDelay = resetDelay;
        this.lerpSpeed = lerpSpeed;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean b) {
        super.parallelUpdate(gameObject, b);

        // While the game is stopped or paused, nothing moves and activeTime stays frozen.
        if (!GameController.isRunningExcludePaused()) {
            return;
        }

        if (startPosition == null) {
            startPosition = gameObject.getTransform().getPosition().clone();
        }

        // Recomputing only on a change avoids rebuilding pressedPosition every frame, and it still
        // picks up inspector or setter edits on the next update. The pressed point is always
        // derived from startPosition, never from the current position.
        if (!activeMD.equally(movementDirection) || activeDistance != movementDistance) {
            pressedPosition.set(startPosition);
            pressedPosition.add(movementDirection, movementDistance);

            activeMD.set(movementDirection);
            activeDistance = movementDistance;
        }

        // Example: with resetDelay 0.5 and a scaled delta of 0.25, activeTime goes to 0.25 and
        // then 0.5, so pressed clears on the second frame. That frame still lerps toward
        // pressedPosition, and the return starts on the next frame.
        if (pressed) {

            activeTime += Time.getScaledDeltaTime();

            if (activeTime >= resetDelay) {
                pressed = false;
                activeTime = 0;
            }

            // The lerp factor scales with frame time. For example, lerpSpeed 0.5 at a delta of
            // 0.25 gives a factor of 0.125 for that frame.
            gameObject.getTransform().getPosition().lerpLocal(pressedPosition, lerpSpeed * Time.getScaledDeltaTime());
        } else {
            gameObject.getTransform().getPosition().lerpLocal(startPosition, lerpSpeed * Time.getScaledDeltaTime());
            // Holding the timer at 0 while released gives the next press a full reset delay.
            activeTime = 0;
        }
    }


    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();

        if (context == null) return entries;

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable == null) return;
                locked = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + locked);
            }
        }, "Locked", InsEntry.Type.SLBoolean));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable == null) return;

                movementDistance = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + String.valueOf(movementDistance));
            }
        }, "Movement distance", InsEntry.Type.SLFloat));


        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable == null) return;

                resetDelay = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + String.valueOf(resetDelay));
            }
        }, "Reset delay", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable == null) return;

                lerpSpeed = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + lerpSpeed);
            }
        }, "Lerp speed", InsEntry.Type.SLFloat));

        // Movement direction is edited through the shared Vector3 entry helper, using the current
        // vector instance.
        entries.add(EntryUtils.createVector3("Movement direction", movementDirection));


        return entries;
    }

    @Override
    public int getIconResource() {
        return super.getIconResource();
    }

    @Override
    public Component clone() {
        // The direction goes through Vector3.clone instead of passing the same reference. Runtime
        // state such as pressed, activeTime and startPosition is not carried over.
        return new PhysicalButton(
                locked,
                Vector3.clone(movementDirection),
                movementDistance,
                resetDelay,
                lerpSpeed
        );
    }


    @Override
    public Type getType() {
        return Type.PhysicalButton;
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        this.run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The wrapper is created on first request and cached until setRuntime replaces it.
        if (run == null) run = new JAVARuntime.PhysicalButton(this);

        return this.run;
    }


    /**
     * Press the button
     */
    public void press() {
        // Calling this while locked does nothing. Calling it while already pressed does not
        // restart the timer, which keeps counting toward resetDelay.
        if (!locked) pressed = true;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        // Locking does not release a button that is already pressed; it only stops later press
        // calls from taking effect.
        this.locked = locked;
    }

    public boolean isPressed() {
        return pressed;
    }

    public Vector3 getMovementDirection() {
        return movementDirection;
    }

    public void setMovementDirection(Vector3 movementDirection) {
        // Null is rejected with a NullPointerException carrying this message, because
        // parallelUpdate reads the vector on every running frame.
        Objects.requireNonNull(movementDirection, "Movement direction can't be null");

        this.movementDirection = movementDirection;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
