/*
 * A game-object component that slides its object between a start position and an opened position,
 * and builds the editor inspector for those settings. The first parallelUpdate call while the game
 * runs unpaused records the current position as the start and sets the open flag from startOpen.
 * The opened position is the start plus movementDirection scaled by movementDistance, and it is
 * rebuilt whenever either value changes. Each frame, the position is blended toward the opened or
 * the start position depending on the open flag. With autoClose set, a timer clears the flag after
 * closeDelay seconds. The open, close, lock and unlock methods change only the flags, and update
 * applies them.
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

public class DirectionalDoor extends Component {
    public static final String SERIALIZED_NAME = "DirectionalDoor";
    public static final Class SERIALIZED_CLASS_TYPE = DirectionalDoor.class;

    /**
     * Runtime wrapper, created on first toJAVARuntime call unless setRuntime supplied one.
     */
    JAVARuntime.Component run;

    /**
     * Checked only by open(); it neither closes an open door nor blocks setOpen.
     */
    @Expose private boolean locked = false;
    @Expose private boolean startOpen = false;
    @Expose private boolean autoClose = false;
    /**
     * Added to the start position after scaling by movementDistance.
     */
    @Expose private Vector3 movementDirection = new Vector3();
    @Expose private float movementDistance = 0;
    /**
     * Multiplied by scaled delta time to form the blend factor, e.g. 5 × 0.02 = 0.1 per frame.
     */
    @Expose private float movementSpeed = 0;
    /**
     * Seconds of scaled time the door stays open before autoClose clears the flag.
     */
    @Expose private float closeDelay = 0;

    //Private UPDATE params
    private Vector3 startPosition;

    /**
     * Like startPosition above, this is runtime state that clone does not copy; startPosition
     * stays null until the first running update and is never reset afterwards.
     */
    private boolean open = false;
    private final Vector3 openedPosition = new Vector3();
    /**
     * The -9999 vector and NaN distance act as "never built" markers; NaN is unequal to every
     * float, so the first running update always builds openedPosition.
     */
    private final Vector3 activeMD = new Vector3(-9999);
    private float activeDistance = Float.NaN;
    /**
     * Counts scaled time while the door is open with autoClose set.
     */
    private float resetTimer = 0;

    static {
        // Runs when the class loads and registers the component under the "Prototyping" menu.
        ComponentDictionary.add(new DefaultComponentInterface(){
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    public DirectionalDoor(){
        super(SERIALIZED_NAME);
    }

    /**
     * Stores movementDirection by reference; clone passes a copy.
     */
    public DirectionalDoor(boolean locked, boolean startOpen, boolean autoClose, Vector3 movementDirection, float movementDistance, float movementSpeed, float closeDelay) {
        super(SERIALIZED_NAME);

        this.locked = locked;
        this.startOpen = startOpen;
        this.autoClose = autoClose;
        this.movementDirection = movementDirection;
        this.movementDistance = movementDistance;
        this.movementSpeed = movementSpeed;
        this.closeDelay = closeDelay;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean editorOrientation) {
        super.parallelUpdate(gameObject, editorOrientation);

        // The door does not move or record its start position while the game is stopped or paused.
        if(GameController.isRunningExcludePaused()){

            if(startPosition == null){
                open = startOpen;
                // Cloned so that later movement of the transform does not shift the recorded
                // start.
                startPosition = gameObject.getTransform().getPosition().clone();
            }

            // openedPosition is rebuilt when the direction or distance differs from the one last
            // used. Example: start (0,0,0), direction (0,1,0) and distance 3 give (0,3,0).
            if(!activeMD.equally(movementDirection) || activeDistance != movementDistance){
                openedPosition.set(startPosition);
                openedPosition.add(movementDirection, movementDistance);
                activeMD.set(movementDirection);
                activeDistance = movementDistance;
            }

            if(open){

                // Example with speed 2 and 0.05 s frames: the blend factor is 0.1 on each frame
                // the door is open.
                gameObject.getTransform().getPosition().lerpLocal(openedPosition, movementSpeed * Time.getScaledDeltaTime());

                if(autoClose){
                    resetTimer += Time.getScaledDeltaTime();
                    // Example with closeDelay 3 and 0.02 s frames: after 150 open frames the flag
                    // clears and the timer restarts from 0.
                    if(resetTimer >= closeDelay){
                        resetTimer = 0;
                        open = false;
                    }
                }


            }else{
                // Runs every frame while the flag is false, so the door keeps returning toward the
                // recorded start.
                gameObject.getTransform().getPosition().lerpLocal(startPosition, movementSpeed * Time.getScaledDeltaTime());
            }
        }

    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {

        List<InsEntry> entries = new LinkedList<>();
        // Without a context no entries are built, and an empty list is returned.
        if(context == null)
            return entries;

        //Is Locked
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    locked = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + locked);
            }
        }, "Locked", InsEntry.Type.SLBoolean));

        //Start Open
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    startOpen = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + startOpen);
            }
        }, "Start open", InsEntry.Type.SLBoolean));

        //Movement Direction
        entries.add(EntryUtils.createVector3("Movement Direction", movementDirection));

        //Movement Distance
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    movementDistance = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + movementDistance);
            }
        }, "Movement distance", InsEntry.Type.SLFloat));

        //Movement Speed
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    movementSpeed = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + movementSpeed);
            }
        }, "Movement speed", InsEntry.Type.SLFloat));

        //Auto Close
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    autoClose = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + autoClose);
            }
        }, "Auto close", InsEntry.Type.SLBoolean));

        //Close Delay
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if(value != null){
                    closeDelay = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + closeDelay);
            }
        }, "Auto close delay", InsEntry.Type.SLFloat));

        // The list has no entry for closeDelay's effect without autoClose; each entry writes its
        // field directly, and update picks up the change on the next frame.
        return entries;

    }

    @Override
    public int getIconResource() {
        return super.getIconResource();
    }

    @Override
    public Component clone() {
        // Copies only the settings; the clone records its own start position on its first running
        // update.
        return new DirectionalDoor(locked, startOpen, autoClose, Vector3.clone(movementDirection), movementDistance, movementSpeed, closeDelay);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.DirectionalDoor;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if(run == null){
            // Built once and then reused.
            run = new JAVARuntime.DirectionalDoor(this);
        }

        return run;
    }

    /**
     * A locked door ignores the request and keeps its current flag.
     */
    public void open(){
        if(!locked)
            open = true;
    }

    /**
     * Resets the timer so that the next open waits the full closeDelay.
     */
    public void close(){
        open = false;
        resetTimer = 0;
    }

    /**
     * Leaves an already open door open; only later open() calls are refused.
     */
    public void lock(){
        locked = true;
    }

    public void unlock(){
        locked = false;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public Vector3 getMovementDirection() {
        return movementDirection;
    }

    public void setMovementDirection(Vector3 movementDirection) {
        // Rejected because update reads this vector each frame to compare and build the opened
        // position.
        Objects.requireNonNull(movementDirection, "Movement direction can't be null");
        this.movementDirection = movementDirection;
    }

    public float getMovementDistance() {
        return movementDistance;
    }

    public void setMovementDistance(float movementDistance) {
        this.movementDistance = movementDistance;
    }

    public float getMovementSpeed() {
        return movementSpeed;
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public float getCloseDelay() {
        return closeDelay;
    }

    public void setCloseDelay(float closeDelay) {
        this.closeDelay = closeDelay;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isStartOpen() {
        return startOpen;
    }

    public void setStartOpen(boolean startOpen) {
        this.startOpen = startOpen;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Sets the flag directly, bypassing the lock and leaving the auto-close timer untouched.
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Null until the first update while the game runs.
     */
    public Vector3 getStartPosition() {
        return startPosition;
    }

    /**
     * Returns the internal vector itself, which update rewrites when direction or distance
     * changes.
     */
    public Vector3 getOpenedPosition() {
        return openedPosition;
    }
}
