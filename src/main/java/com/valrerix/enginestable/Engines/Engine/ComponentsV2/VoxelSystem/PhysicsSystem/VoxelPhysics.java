/*
 * Moves a game object under gravity and resolves its overlap with voxels through the attached
 * VoxelCollider list, at a fixed step rate. While the game runs unpaused, parallelUpdate drives
 * the fixed-frame timer, and each tick calls fixedRepeat with that tick's delta time. fixedRepeat
 * ramps gravity into velocity, uses the lowest collider to find how far the body must rise out of
 * the ground, pushes it out of side walls, then adds velocity to the position. Colliders register
 * through addCollider and removeCollider, and inspector edits are queued onto the engine thread.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.FixedFraming.FixedFrameListener;
import com.valrerix.enginestable.Engines.Engine.FixedFraming.FixedFraming;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class VoxelPhysics extends Component {
    public static final String SERIALIZED_NAME = "VoxelPhysics";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelPhysics.class;

    @Expose
    private Vector3 velocity = new Vector3();

    @Expose
    private float gravity = 20; //Gravity force value.

    @Expose
    private float maxGravitySpeed = 100; //Max attraction speed.

    @Expose
    private float maxClimbHeight = 1; //The maximum height sum of entities in passages with lower height.

    @Expose
    private float climbSpeed = 6;

    private final List<VoxelCollider> colliders = new ArrayList<>();

    private float apGravity = 0;

    static {
        // Runs once when the class loads and lists the component under the "Voxel" menu so the
        // editor can create it.
        ComponentDictionary.add(new DefaultComponentInterface() {
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            public String getDisplayMenu() {
                return "Voxel";
            }

            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    public VoxelPhysics() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean editor) {
        super.parallelUpdate(gameObject, editor);

        if (GameController.isRunningExcludePaused()) {
            fixedFraming.engineRepeat();
        }
    }

    public int framesPerSecond = 24;

    /**
     * Java runs field initializers in order, so this sees framesPerSecond as 24; the int is passed
     * by value, so changing framesPerSecond later does not retime this timer.
     */
    private final FixedFraming fixedFraming = new FixedFraming(framesPerSecond, new FixedFrameListener() {
        public void repeat(float deltaTime) {
            fixedRepeat(deltaTime);
        }
    }) {{
        setAllowTimeScale(true);
        setDesyncHighFrameRate(false);
    }};

    /**
     * Works on the vector returned by getPosition; it raises that vector while probing and
     * restores its Y before the real adjustment.
     */
    public void fixedRepeat(float deltaTime) {
        Vector3 position = gameObject.getTransform().getPosition();

        // The blend factor is the square of the gap to the target times deltaTime. From 0 toward
        // the default 20 at 24 fps that is 400/24, about 16.7. apGravity drops back to 0 whenever
        // the body lands.
        apGravity = Mathf.lerp(apGravity, gravity, (gravity - apGravity) * (gravity - apGravity) * deltaTime);

        // Gravity is added only while |vy| is under the cap, so one step may pass it slightly. For
        // example, -99.5 plus -20/24 gives about -100.33, after which no more gravity is added.
        if (Math.abs(velocity.getY()) < Math.abs(maxGravitySpeed)) { //Check if not pass the max speed
            velocity.setY(velocity.getY() + -(apGravity) * deltaTime); //Gravity
        }

        //The lowest and highest collider
        VoxelCollider bottomVoxelCollider = null;
        VoxelCollider topVoxelCollider = null;

        // Picks the colliders with the smallest and the largest Y offset; on a tie the earlier
        // collider in the list stays.
        for (int i = 0; i < colliders.size(); i++) {
            VoxelCollider voxelCollider = colliders.get(i);

            if (bottomVoxelCollider == null || bottomVoxelCollider.getPositionOffset().y > voxelCollider.getPositionOffset().y) {
                bottomVoxelCollider = voxelCollider;
            }

            if (topVoxelCollider == null || topVoxelCollider.getPositionOffset().y < voxelCollider.getPositionOffset().y) {
                topVoxelCollider = voxelCollider;
            }
        }

        if (bottomVoxelCollider != null) {
            float oPosY = position.y; //original Y position

            // The extra 0.01 lets a step exactly maxClimbHeight tall pass the up <= height test
            // below.
            float height = maxClimbHeight + 0.01f; //The limit size of climb.
            bottomVoxelCollider.calculateBottomPenetration(position);

            // Caps the probe loop so it cannot run forever inside solid voxels; the cap grows with
            // the climb height.
            int repeatTime = Mathf.clampMin(2, (int) height) + 2; //Verification limit

            float up = 0;
            // Each pass lifts the probe position by the current bottom penetration and measures
            // again. up totals the lift, and it stays at 0 or above because only positive
            // penetrations are added.
            for (int i = 0; bottomVoxelCollider.getPenetrations().bottom > 0 && i < repeatTime; ++i) {
                up += bottomVoxelCollider.getPenetrations().bottom;
                position.y += bottomVoxelCollider.getPenetrations().bottom;
                bottomVoxelCollider.calculateBottomPenetration(position);
            }

            position.y = oPosY;

            // A rise outside (0, height] keeps only its fractional part: 2.3 with height 1.01
            // becomes 0.3 and then counts as landing, while an exact 2.0 becomes 0 and does not.
            if (!(up > 0 && up <= height)) {
                up -= (int) up;
            }

            // Landing clears downward speed and the gravity ramp so the body rests instead of
            // building speed against the ground.
            if (up > 0 && up <= height) {
                velocity.y = 0;
                apGravity = 0;
                position.setY(position.getY() + up);
            }

            for (int i = 0; i < colliders.size(); ++i) {
                VoxelCollider voxelCollider = colliders.get(i);
                voxelCollider.calculateLateral(position);

                // Pushes the body out of side walls until no mid penetration remains, capped at
                // 255 passes per collider; the X and Z changes made here are kept.
                for (int i2 = 0; voxelCollider.getPenetrations().hasMidPenetrations() && i2 < 255; ++i2) {
                    executeLateralCollision(position, voxelCollider.getPenetrations()); //Lateral System

                    voxelCollider.calculateLateral(position);
                }
            }
            // Y goes back to its value before the step, so the lift set above does not stay; the
            // rise is applied only by the branch below.
            position.y = oPosY;

            // Small rises under 0.1 snap at once. Larger ones become upward speed, so 0.5 with
            // climbSpeed 6 adds 3 to vy, which moves 0.125 in one tick at 24 fps.
            if (up < 0.1f) {
                position.y += up;
            } else {
                velocity.y += (up * climbSpeed);
            }
        }

        // Adds velocity scaled by deltaTime to the position, after gravity and collisions have
        // changed that velocity this tick.
        position.addLocal(velocity, deltaTime);
    }


    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        // Each setter queues its write with Engine.runOnEngine so fields change on the engine
        // thread rather than the UI thread.
        List<InsEntry> insEntries = new LinkedList<>();

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            public void set(Variable variable) {
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        public void run() {
                            gravity = variable.float_value;
                        }
                    });
                }
            }

            public Variable get() {
                return new Variable("", gravity + "");
            }
        }, "Gravity", InsEntry.Type.SLFloat));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            public void set(Variable variable) {
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        public void run() {
                            maxGravitySpeed = variable.float_value;
                        }
                    });
                }
            }

            public Variable get() {
                return new Variable("", maxGravitySpeed + "");
            }
        }, "Max gravity speed", InsEntry.Type.SLFloat));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            public void set(Variable variable) {
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        public void run() {
                            // setMaxClimbHeight throws for negative values; the message is shown
                            // as a toast, which must run on the UI thread.
                            try {
                                setMaxClimbHeight(variable.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            public Variable get() {
                return new Variable("", maxClimbHeight + "");
            }
        }, "Max climb height", InsEntry.Type.SLFloat));

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            public void set(Variable variable) {
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        public void run() {
                            try {
                                setClimbSpeed(variable.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            public Variable get() {
                return new Variable("", climbSpeed + "");
            }
        }, "Climb speed", InsEntry.Type.SLFloat));

        // Edits the live velocity vector, with a zero vector as its default.
        insEntries.add(EntryUtils.createVector3("Velocity", velocity, new Vector3()));

        return insEntries;
    }

    @Override
    public int getIconResource() {
        return super.getIconResource();
    }

    @Override
    public int iconPriority() {
        return super.iconPriority();
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * Copies the tunables and a cloned velocity; the clone starts with no colliders, a zero
     * gravity ramp and its own timer.
     */
    @Override
    public Component clone() {
        VoxelPhysics clone = new VoxelPhysics();
        clone.gravity = this.gravity;
        clone.maxGravitySpeed = this.maxGravitySpeed;
        clone.maxClimbHeight = this.maxClimbHeight;
        clone.climbSpeed = this.climbSpeed;
        clone.velocity = this.velocity.clone();

        return clone;
    }

    @Override
    public Component.Type getType() {
        return Type.VoxelPhysics;
    }

    /**
     * Script-side wrapper; toJAVARuntime creates it on first use and setRuntime may replace it.
     */
    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        run = component;
    }

    /**
     * Returns the same wrapper on every later call once one exists.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.VoxelPhysics(this);
        }

        return run;
    }

    @JRTExternalMethod
    public Vector3 getVelocity() {
        return velocity;
    }

    @JRTExternalMethod
    public void setVelocity(Vector3 velocity) {
        // Null is rejected with a NullPointerException, since fixedRepeat reads velocity every
        // tick.
        this.velocity = Objects.requireNonNull(velocity, "velocity can't be null");
    }

    @JRTExternalMethod
    public float getGravity() {
        return gravity;
    }

    @JRTExternalMethod
    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    @JRTExternalMethod
    public float getMaxGravitySpeed() {
        return maxGravitySpeed;
    }

    @JRTExternalMethod
    public void setMaxGravitySpeed(float maxGravitySpeed) {
        this.maxGravitySpeed = maxGravitySpeed;
    }

    @JRTExternalMethod
    public float getMaxClimbHeight() {
        return maxClimbHeight;
    }

    /**
     * Zero is allowed: height becomes 0.01, so only rises up to that count as landing.
     */
    @JRTExternalMethod
    public void setMaxClimbHeight(float maxClimbHeight) {
        if (maxClimbHeight < 0) {
            throw new IllegalArgumentException("maxClimbHeight can't be < 0");
        }

        this.maxClimbHeight = maxClimbHeight;
    }

    @JRTExternalMethod
    public float getClimbSpeed() {
        return climbSpeed;
    }

    @JRTExternalMethod
    public void setClimbSpeed(float climbSpeed) {
        this.climbSpeed = climbSpeed;
    }

    /**
     * Each positive penetration moves the position back out along its axis and zeroes only the
     * velocity part that points into the wall. For example, midLeft 0.2 adds 0.2 to X and clears
     * negative X speed, but keeps positive X speed.
     */
    private void executeLateralCollision(Vector3 cpos, Penetrations penetrations) {
        if (penetrations.midLeft > 0f) {
            cpos.setX(cpos.getX() + penetrations.midLeft);
            if (velocity.x < 0) {
                velocity.x = 0;
            }
        }

        if (penetrations.midRight > 0f) {
            cpos.setX(cpos.getX() - penetrations.midRight);
            if (velocity.x > 0) {
                velocity.x = 0;
            }
        }

        if (penetrations.midFront > 0f) {
            cpos.setZ(cpos.getZ() + penetrations.midFront);
            if (velocity.z < 0) {
                velocity.z = 0;
            }
        }

        if (penetrations.midBack > 0f) {
            cpos.setZ(cpos.getZ() - penetrations.midBack);
            if (velocity.z > 0) {
                velocity.z = 0;
            }
        }
    }

    /**
     * Null is ignored, and the same collider can be added twice because the list does not check
     * for duplicates.
     */
    public void addCollider(VoxelCollider voxelCollider) {
        if (voxelCollider != null) {
            colliders.add(voxelCollider);
        }
    }

    /**
     * Removes only the first matching entry, so a collider added twice stays once.
     */
    public void removeCollider(VoxelCollider voxelCollider) {
        if (voxelCollider != null) {
            colliders.remove(voxelCollider);
        }
    }

}
