/*
 * Drives a vehicle toward a referenced target object. On each parallel update, while the game runs
 * unpaused and the target resolves, it compares the vehicle's forward vector with the normalized
 * direction to the target. It then pushes full steering and torque, signed by side and by whether
 * the target is behind, to each registered wheel. Wheels are not searched for here: VehicleAIWheel
 * components register and unregister themselves through addWheel and removeWheel, so the wheel
 * list is guarded by its own lock. Settings are serialized via @Expose and edited through
 * inspector entries, and a static block registers the class in the component dictionary.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.DefaultObjectReferenceInspectorListener;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ObjectReference;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class VehicleAI extends Component {

    public static final String SERIALIZED_NAME = "VehicleAI";
    public static final Class SERIALIZED_CLASS_TYPE = VehicleAI.class;

    /**
     * Torque magnitude given to torque wheels; only its sign changes, to reverse.
     */
    @Expose
    private float maxTorque = 100F;
    /**
     * Steering is always plus or minus this value, never a proportion of the angle to the target.
     */
    @Expose
    private float maxSteerAngle = 25F;
    @Expose
    private boolean reverseWhenTargetIsBehind = false;
    /**
     * Resolved anew at the start of every update; settings and target are what gets serialized.
     */
    @Expose
    private final ObjectReference targetReference = new ObjectReference();

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return VehicleAI.SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }

            @Override
            public String getSerializedName() {
                return VehicleAI.SERIALIZED_NAME;
            }
        });
    }

    /**
     * Scratch vectors reused every update so steering needs no per-frame allocation.
     */
    private final Vector3 tempForward = new Vector3();
    private final Vector3 tempSub = new Vector3();

    /**
     * Overwritten in place from the target each frame a target exists, so a vector passed to
     * setTargetPosition is mutated, not copied.
     */
    private Vector3 targetPosition = new Vector3();
    /**
     * Holds VehicleAIWheel instances typed as Component; the update loop casts each one back.
     */
    private final List<Component> vehicleAIWheels = new ArrayList<>();

    public VehicleAI() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject go, boolean runningPaused) {
        super.parallelUpdate(go, runningPaused);

        // Refreshing before hasObject lets a removed or changed target take effect in the same
        // frame.
        targetReference.update();

        // When this is false nothing is reset, so wheels keep the steering and torque last written
        // to them.
        if (GameController.isRunningExcludePaused() && targetReference.hasObject()){
            targetPosition.set(targetReference.getObject().getTransform().getPosition());

            float direction = 1F;
            float directionSteer = 1F;

            // normalized direction from the vehicle to the target
            go.transform.forward(tempForward);
            tempSub.set(targetPosition);
            tempSub.subLocal(go.transform.getPosition());
            tempSub.normalizeLocal();

            // Positive when the target lies in the front half; a target straight behind gives -1.
            final float dot = Vector3.dot(tempForward, tempSub);
            // Signed rotation about world up from forward to the target direction.
            final float yAngle = Vector3.signedAngle(tempForward, tempSub, Vector3.up());

            // The negated test also treats dot == 0, a target exactly sideways, as behind. With
            // maxTorque 100 and reversing enabled, a target behind yields -100 torque.
            if (reverseWhenTargetIsBehind && !(dot > 0F)) {
                direction = -1F;
            }
            // An angle of exactly zero, target dead ahead, falls to the else branch and steers by
            // -maxSteerAngle.
            if (yAngle > 0F) {
                directionSteer = 1F;
            } else {
                directionSteer = -1F;
            }

            // Same lock as addWheel/removeWheel, so wheels registering from their own updates
            // cannot change the list mid-loop.
            synchronized (vehicleAIWheels) {
                for (int i = 0; i < vehicleAIWheels.size(); ++i) {
                    VehicleAIWheel wheel = (VehicleAIWheel) vehicleAIWheels.get(i);
                    VehicleWheel vehicleWheel = wheel.getVehicleWheel();
                    // A wheel that has not yet found a VehicleWheel on its object is skipped this
                    // frame.
                    if (vehicleWheel == null) {
                        continue;
                    }
                    // A wheel may be steering, torque, both or neither; each flag is checked on
                    // its own.
                    if (wheel.isSteerWheel()) {
                        vehicleWheel.setSteering(maxSteerAngle * directionSteer);
                    }
                    if (wheel.isTorqueWheel()) {
                        vehicleWheel.setTorque(maxTorque * direction);
                    }
                }
            }
        }
    }

    /**
     * No duplicate check here; VehicleAIWheel tracks its assigned vehicle so it adds itself only
     * once.
     */
    public void addWheel(VehicleAIWheel wheel) {
        synchronized (vehicleAIWheels) {
            vehicleAIWheels.add(wheel);
        }
    }

    /**
     * Removing a wheel that is not in the list leaves it unchanged.
     */
    public void removeWheel(VehicleAIWheel wheel) {
        synchronized (vehicleAIWheels) {
            vehicleAIWheels.remove(wheel);
        }
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();
        if (context == null) {
            return list;
        }

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    maxTorque = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + maxTorque);
            }
        }, "Max Torque", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    maxSteerAngle = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + maxSteerAngle);
            }
        }, "Max Steer Angle", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    reverseWhenTargetIsBehind = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + reverseWhenTargetIsBehind);
            }
        }, "Reverse when target is behind", InsEntry.Type.SLBoolean));

        // Changing the target reloads the inspector so the entry shows the new reference.
        list.add(targetReference.getInspectorEntry("Target", new DefaultObjectReferenceInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));
        return list;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return super.getIconResource();
    }

    @Override
    public Component clone() {
        return super.clone();
    }

    @Override
    public Component.Type getType() {
        return Component.Type.VehicleAI;
    }

    /**
     * Cached runtime wrapper, created on first request or supplied through setRuntime.
     */
    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        JAVARuntime.Component run1 = run;
        if (run1 == null) {
            run1 = new JAVARuntime.VehicleAI(this);
            run = run1;
        }
        return run1;
    }

    public float getMaxTorque() {
        return maxTorque;
    }

    public void setMaxTorque(float maxTorque) {
        this.maxTorque = maxTorque;
    }

    public float getMaxSteerAngle() {
        return maxSteerAngle;
    }

    public void setMaxSteerAngle(float maxSteerAngle) {
        this.maxSteerAngle = maxSteerAngle;
    }

    public Vector3 getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(Vector3 targetPosition) {
        // Null is rejected so the update can always write into this vector.
        Objects.requireNonNull(targetPosition, "target position can't be null");
        this.targetPosition = targetPosition;
    }
}
