/*
 * Drives a Bullet raycast vehicle on top of the Rigidbody that is the game object's active physics
 * controller. Each `update` call attaches the vehicle while the game is running and that
 * controller is a Rigidbody. It detaches the vehicle when the controller disappears or is
 * replaced. The suspension fields are exposed for serialization and converted into one shared
 * VehicleTuning, which is handed to every wheel when the vehicle is built or a wheel is added
 * later. The torque, brake and steering setters forward to the vehicle by wheel index and do
 * nothing while no vehicle exists.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.CustomVehicleRaycaster;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.OnExposableLayerListener;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class VehiclePhysics implements Serializable {
    @Expose
    public float maxSuspensionTravelCm = 50;
    @Expose
    public float suspensionCompression = 0.7f;
    @Expose
    public float suspensionDamping = 0.8f;
    @Expose
    public float suspensionStiffness = 40;
    @Expose
    public boolean staticConfigs = true;
    @Expose
    public final ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Transient, so it is not part of the exposed data. `addWheel` and `removeWheel` recreate it
     * when it is null.
     */
    private transient List<VehicleWheel> wheels = new LinkedList<>();
    /**
     * Built lazily by `createDefaultTunning`; this one object is shared with every wheel.
     */
    private transient VehicleTuning tuning;
    /**
     * Set by `create` and cleared by `removeFromPhysics`. Every control method returns without
     * effect while it is null.
     */
    private transient RaycastVehicle vehicle;

    /**
     * The controller the vehicle was built on, compared by reference against the active controller
     * on each update to detect a swap.
     */
    public transient Rigidbody rigidbody;
    public transient boolean isOnPhysics;
    /**
     * Divisor for the speed fraction in `setSteeringRV`.
     */
    public transient float maxSpeed = 0;
    public transient float maxSteerAngle;
    public transient float minSteerAngle;

    /**
     * Created on first use in `getEditor`.
     */
    @Expose
    private InspectorEditor editor;
    public transient GameObject gameObject;

    public VehiclePhysics() {
    }

    public VehiclePhysics(float maxSuspensionTravelCm, float suspensionCompression, float suspensionDamping, float suspensionStiffness, boolean staticConfigs) {
        this.maxSuspensionTravelCm = maxSuspensionTravelCm;
        this.suspensionCompression = suspensionCompression;
        this.suspensionDamping = suspensionDamping;
        this.suspensionStiffness = suspensionStiffness;
        this.staticConfigs = staticConfigs;
    }

    public void update(GameObject gameObject) {
        this.gameObject = gameObject;

        // Resets the scale to 1 on every call, before the running check, so this happens in the
        // editor too.
        gameObject.transform.getScale().set(1f);


        if (GameController.isRunning()) {

            // Attaches only when not already attached and the active controller is a Rigidbody.
            if (!isOnPhysics) {
                if (this.gameObject.getObjectPhysics().getActivePhysicsController() != null)
                    if (this.gameObject.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody) {
                        rigidbody = (Rigidbody) this.gameObject.getObjectPhysics().getActivePhysicsController();
                        addToPhysics();
                    }
            }

            if (isOnPhysics) {
                // Detaches when the controller is gone or is not a Rigidbody.
                if (this.gameObject.getObjectPhysics().getActivePhysicsController() == null || !(this.gameObject.getObjectPhysics().getActivePhysicsController() instanceof Rigidbody))
                    removeFromPhysics();


                // A different Rigidbody also forces a detach; the next update then rebuilds the
                // vehicle on the new body.
                if (rigidbody != this.gameObject.getObjectPhysics().getActivePhysicsController()) {
                    removeFromPhysics();
                }


                // Checked again because either branch above may have just detached the vehicle.
                if (isOnPhysics)
                    if (vehicle != null) {

                        // Dynamic mode: refresh the shared tuning from the fields, then let every
                        // wheel reapply it.
                        if (!staticConfigs) {

                            updateTunning();

                            for (int i = 0; i < wheels.size(); i ++) {
                                wheels.get(i).updateValues(this, tuning);
                            }

                        }

                    }
            }
        }
    }

    /**
     * Called while the object is disabled: it records the object and takes the vehicle out of the
     * world.
     */
    public void disabledUpdate(GameObject gameObject) {
        this.gameObject = gameObject;

        if (isOnPhysics) {
            removeFromPhysics();
        }
    }

    public void disable() {
        if (isOnPhysics) {
            removeFromPhysics();
        }
    }

    /**
     * Once a vehicle exists, calls `getValues` on each wheel in list order.
     */
    public void posPhysic() {
        if (vehicle != null)
            for (int i = 0; i < wheels.size(); i ++) {
                wheels.get(i).getValues();
            }
    }


    private void addToPhysics() {
        // `create` must run first, because `addVehicle` needs the new vehicle instance; the flag
        // is set only after registration.
        create(rigidbody.getBulletRigibody(), Engine.physicsEngine.dynamicsWorld);
        Engine.physicsEngine.dynamicsWorld.addVehicle(vehicle);
        isOnPhysics = true;
    }

    private void removeFromPhysics() {
        // `rigidbody` is cleared so the next attach reads the current controller again.
        isOnPhysics = false;
        Engine.physicsEngine.dynamicsWorld.removeVehicle(vehicle);
        vehicle = null;
        rigidbody = null;
    }

    public void create(RigidBody bulletRb, DynamicsWorld dynamicsWorld) {
        // `createDefaultTunning` builds the tuning only once. `updateTunning` then always applies
        // the current field values, even when the tuning already existed.
        createDefaultTunning();
        updateTunning();

        vehicle = new RaycastVehicle(null, bulletRb, new CustomVehicleRaycaster(dynamicsWorld, layerReference));
        // In JBullet this sets the right, up and forward axes to x, y and z.
        vehicle.setCoordinateSystem(0, 1, 2);

        // Wheels are attached in list order.
        for (int i = 0; i < wheels.size(); i ++)
            wheels.get(i).addToVehicle(vehicle, tuning, this);

    }

    /**
     * The list does not reject duplicates. Without a vehicle, the wheel is attached on the next
     * `create`.
     */
    public void addWheel(VehicleWheel wheel) {

        if (wheels == null)
            wheels = new LinkedList<>();

        wheels.add(wheel);

        if (vehicle != null)
            wheel.addToVehicle(vehicle, tuning, this);
    }

    public void removeWheel(VehicleWheel wheel) {

        if (wheels == null)
            wheels = new LinkedList<>();

        // Removing a wheel shifts the list index of every later wheel down by one. `findWheelID`
        // returns the new index.
        wheels.remove(wheel);

        if (vehicle != null)
            vehicle.wheelInfo.remove(wheel.wheelInfo);
    }

    /**
     * Returns an empty list when there is no context. Otherwise it returns the layer entry plus a
     * "Suspension" group whose entries read and write the fields directly. Edits reach a running
     * vehicle only when `staticConfigs` is false, or when the vehicle is next created.
     */
    public List<InsEntry> getInspectorEntries(Context c) {
        List<InsEntry> list = new LinkedList<>();

        if (c == null) {
            return list;
        }

        // Makes sure a tuning exists even before any vehicle is created.
        createDefaultTunning();


        // The change listener does nothing here; the raycaster keeps reading the same
        // layerReference object.
        list.add(layerReference.getInspectorEntries("Wheels layer", c, new OnExposableLayerListener() {
            @Override
            public void onChanged(Layer layer) {

            }
        }));

        InsEntry suspension = new InsEntry(new InsComponent("Suspension", false));
        suspension.insComponent.topbarColor = R.color.mp_back;

        suspension.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {

            @Override
            public void set(Variable v) {
                if (v != null)
                    maxSuspensionTravelCm = v.float_value;
            }

            @Override
            public Variable get() {
                // Values are passed to the inspector as strings and read back through the
                // Variable's typed fields.
                return new Variable("", "" + maxSuspensionTravelCm);
            }

        }, "Length ", InsEntry.Type.SLFloat));

        suspension.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {

            @Override
            public void set(Variable v) {
                if (v != null)
                    suspensionCompression = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + suspensionCompression);
            }

        }, "Compression ", InsEntry.Type.SLFloat));

        suspension.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {

            @Override
            public void set(Variable v) {
                if (v != null)
                    suspensionDamping = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + suspensionDamping);
            }

        }, "Damping ", InsEntry.Type.SLFloat));

        suspension.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {

            @Override
            public void set(Variable v) {
                if (v != null)
                    suspensionStiffness = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + suspensionStiffness);
            }

        }, "Stiffness ", InsEntry.Type.SLFloat));

        suspension.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {

            @Override
            public void set(Variable v) {
                // A null Variable leaves the current setting unchanged, as in the entries above.
                if (v != null)
                    staticConfigs = v.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + staticConfigs);
            }

        }, "Static suspension", InsEntry.Type.SLBoolean));



        list.add(suspension);


        return list;
    }

    /**
     * Copies only the five suspension settings. The clone gets its own new layer reference and
     * editor, with no wheels, tuning or vehicle.
     */
    @Override
    public VehiclePhysics clone() {
        return new VehiclePhysics(maxSuspensionTravelCm, suspensionCompression, suspensionDamping, suspensionStiffness, staticConfigs);
    }

    /**
     * Returns -1 when the wheel is not in the list.
     */
    public int findWheelID(VehicleWheel vehicleWheel) {
        return wheels.indexOf(vehicleWheel);
    }


    /**
     * An out-of-range wheel index that surfaces as an AssertionError is logged to the engine
     * console. Any other exception only prints a stack trace.
     */
    public void setTorque(float v, int wheelID) {
        if (vehicle != null)
            try {
                vehicle.applyEngineForce(v, wheelID);
            } catch (AssertionError e) {
                Core.console.logError("Vehicle physics invalid wheel id " + wheelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setBrake(float v, int wheelID) {
        if (vehicle != null)
            try {
                vehicle.setBrake(v, wheelID);
            } catch (AssertionError e) {
                Core.console.logError("Vehicle physics invalid wheel id " + wheelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setSteering(float v, int wheelID) {
        if (vehicle != null)
            try {
                // The input is in degrees and is converted to radians for the vehicle.
                vehicle.setSteeringValue((float) Mathf.toRadians(v), wheelID);
            } catch (AssertionError e) {
                Core.console.logError("Vehicle physics invalid wheel id " + wheelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Example: maxSteerAngle 30, minSteerAngle 5, maxSpeed 100. At 50 km/h the fraction is 0.5 and
     * the limit is 30 − 15 = 15, so a requested 40 is clamped to 15. At 120 km/h the limit is 30 −
     * 36 = −6, which is clamped up to 5, so the wheel turns at most ±5.
     */
    public void setSteeringRV(float angle, int wheelID) {
        if (vehicle != null) {
            // The allowed steering angle shrinks as the vehicle approaches its max speed
            float speedPercent = Mathf.abs(vehicle.getCurrentSpeedKmHour()) / Mathf.abs(maxSpeed);
            float lerpAngle = maxSteerAngle - (maxSteerAngle * speedPercent);
            float clampedLerpAngle = Mathf.clamp(minSteerAngle, lerpAngle, maxSteerAngle);
            // Taking the absolute value keeps the final clamp symmetric around zero even if the
            // limit comes out negative.
            clampedLerpAngle = Mathf.abs(clampedLerpAngle);
            float finalAngle = Mathf.clamp(-clampedLerpAngle, angle, clampedLerpAngle);


            try {
                vehicle.setSteeringValue((float) Mathf.toRadians(finalAngle), wheelID);
            } catch (AssertionError e) {
                Core.console.logError("Vehicle physics invalid wheel id " + wheelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when there is no vehicle, when the reading is NaN, or when reading it throws.
     */
    public float getSpeedInKMH() {

        if (vehicle != null) {

            float v = 0;

            try {
                v = vehicle.getCurrentSpeedKmHour();
                if (Float.isNaN(v))
                    v = 0;
            } catch (AssertionError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
        return 0;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSteerAngle(float minSteerAngle) {
        this.minSteerAngle = minSteerAngle;
    }

    public void setMaxSteerAngle(float maxSteerAngle) {
        this.maxSteerAngle = maxSteerAngle;
    }

    public List<VehicleWheel> getWheels() {
        return wheels;
    }


    public String getTittle() {
        return "VehiclePhysics";
    }

    public int getInspectorColor() {
        return R.color.inspector_vehicle;
    }

    /**
     * Runtime wrapper, created once in `toJAVARuntime` and then reused.
     */
    JAVARuntime.VehiclePhysics run;

    /**
     * frictionSlip is fixed at 1. Compression and damping are scaled by 2·sqrt(stiffness). With
     * the defaults 0.7, 0.8 and 40, the tuning gets about 8.85 and 10.12, while stiffness stays at
     * 40.
     */
    private void updateTunning() {
        float cFrequency = 2f * Mathf.sqrt(suspensionStiffness);
        tuning.frictionSlip = 1f;
        tuning.maxSuspensionTravelCm = maxSuspensionTravelCm;
        tuning.suspensionCompression = cFrequency * suspensionCompression;
        tuning.suspensionDamping = cFrequency * suspensionDamping;
        tuning.suspensionStiffness = suspensionStiffness;
    }

    private void createDefaultTunning() {
        // Runs only the first time, so a tuning already shared with the wheels is never replaced.
        if (tuning == null) {
            tuning = new VehicleTuning();
            updateTunning();
        }
    }

    public InspectorEditor getEditor() {
        // Lazily created for instances whose exposed data had no editor.
        if (editor == null) {
            editor = new InspectorEditor();
        }
        return editor;
    }

    public JAVARuntime.VehiclePhysics toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.VehiclePhysics(this);
        }
        return run;
    }
}
