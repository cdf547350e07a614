/*
 * Ties a wheel object to a vehicle simulated by Bullet. While the game runs, each update looks for
 * the nearest VehiclePhysics on this object or a parent. The wheel joins that vehicle when the
 * result changes and leaves it when it is disabled, detached or the game stops. addToVehicle
 * builds the Bullet WheelInfo from the object's place in the vehicle's space, and updateValues
 * copies the wheel settings and the vehicle tuning into it. getValues writes the simulated
 * suspension, steering and spin back onto a Model wheel. The steering, torque and brake setters
 * forward to VehiclePhysics by the wheel's index, and do nothing while the wheel is not attached.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle;

import android.content.Context;

import com.bulletphysics.dynamics.vehicle.RaycastVehicle;
import com.bulletphysics.dynamics.vehicle.VehicleTuning;
import com.bulletphysics.dynamics.vehicle.WheelInfo;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Vector3f;

/**
 * A wheel of the VehiclePhysics found on this object or a parent. While the game runs it joins
 * that vehicle, and after each step a Model wheel follows its suspension, steering and spin.
 */
public class VehicleWheel extends Component {
    public static String SERIALIZED_NAME = "VehicleWheel";
    public static Class SERIALIZED_CLASS_TYPE = VehicleWheel.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Physics";
            }
        });
    }

    /**
     * Model: the object is the wheel's centre and is moved by the simulation. ContactPoint: the
     * object marks where the wheel touches the ground and is left in place.
     */
    public enum Type {
        ContactPoint, Model
    }

    @Expose
    public float radius = 0.5f;
    @Expose
    public float suspensionRestLength = 0.2f;
    @Expose
    public float frictionSlip = 0.9f;
    @Expose
    public boolean steerable;
    @Expose
    public Type type = Type.Model;
    @Expose
    public boolean showGizmo;
    /**
     * Steering goes through VehiclePhysics.setSteeringRV, which narrows the angle as speed grows.
     */
    @Expose
    public boolean speedLimitedSteering;

    /**
     * Null whenever the wheel is not in a vehicle; updateValues and getValues return early in that
     * case.
     */
    public transient WheelInfo wheelInfo;
    private transient VehiclePhysics vehiclePhysics;
    private transient final Vector3 connectionPoint = new Vector3();
    /**
     * The object's local position when it was added. getValues sets the position from it on every
     * read, so moving the object while attached has no lasting effect.
     */
    private transient final Vector3 restPosition = new Vector3();
    private transient JAVARuntime.Component run;

    public VehicleWheel() {
        super(SERIALIZED_NAME);
    }

    public VehicleWheel(float radius, float suspensionRestLength, float frictionSlip, boolean steerable, Type type, boolean showGizmo, boolean speedLimitedSteering) {
        this();
        this.radius = radius;
        this.suspensionRestLength = suspensionRestLength;
        this.frictionSlip = frictionSlip;
        this.steerable = steerable;
        this.type = type;
        this.showGizmo = showGizmo;
        this.speedLimitedSteering = speedLimitedSteering;
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        VehiclePhysics found = null;
        if (GameController.isRunning()) {
            // Walks from this object up through its parents and stops at the first whose physics
            // returns a VehiclePhysics. When the game is not running, found stays null, so the
            // wheel leaves its vehicle.
            for (GameObject o = gameObject; o != null && found == null; o = o.parent) {
                if (o.getObjectPhysics() != null) found = o.getObjectPhysics().getVehiclePhysics();
            }
        }
        // Acts only when the vehicle changes. A switch removes the wheel from the old vehicle
        // before adding it to the new one.
        if (found != vehiclePhysics) {
            detach();
            if (found != null) {
                // Set before addWheel, so the wheel already points at its vehicle during that
                // call.
                vehiclePhysics = found;
                found.addWheel(this);
            }
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        detach();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detach();
    }

    private void detach() {
        if (vehiclePhysics != null) {
            vehiclePhysics.removeWheel(this);
            vehiclePhysics = null;
            // wheelInfo is dropped with the vehicle, so later updateValues and getValues calls do
            // nothing.
            wheelInfo = null;
        }
    }

    /**
     * Adds this wheel to the Bullet vehicle, at its position in the vehicle object's space.
     */
    public void addToVehicle(RaycastVehicle vehicle, VehicleTuning tuning, VehiclePhysics vehiclePhysics) {
        this.vehiclePhysics = vehiclePhysics;
        // The rest position is the local position, while the connection point comes from the
        // global position converted into the vehicle object's space.
        restPosition.set(gameObject.transform.getPosition());
        vehiclePhysics.gameObject.transform.inverseTransformPoint(gameObject.transform.getGlobalPosition(), connectionPoint);
        // Bullet hangs the wheel centre restLength below the connection point: a Model wheel rests
        // where it was placed, a ContactPoint wheel touches the ground at its object.
        connectionPoint.y += type == Type.ContactPoint ? radius + suspensionRestLength : suspensionRestLength;
        // The suspension points down (0, -1, 0) and the axle along (-1, 0, 0), both in the vehicle
        // object's space.
        wheelInfo = vehicle.addWheel(connectionPoint.toVector3f(), new Vector3f(0, -1, 0), new Vector3f(-1, 0, 0),
                suspensionRestLength, radius, tuning, steerable);
        updateValues(vehiclePhysics, tuning);
    }

    public void updateValues(VehiclePhysics vehiclePhysics, VehicleTuning tuning) {
        if (wheelInfo == null) return;
        wheelInfo.wheelsRadius = radius;
        wheelInfo.suspensionRestLength1 = suspensionRestLength;
        wheelInfo.frictionSlip = frictionSlip;
        // Tuning's suspensionCompression goes to wheelsDampingCompression and suspensionDamping to
        // wheelsDampingRelaxation. steerable also marks the wheel as a front wheel.
        wheelInfo.suspensionStiffness = tuning.suspensionStiffness;
        wheelInfo.wheelsDampingCompression = tuning.suspensionCompression;
        wheelInfo.wheelsDampingRelaxation = tuning.suspensionDamping;
        wheelInfo.maxSuspensionTravelCm = tuning.maxSuspensionTravelCm;
        wheelInfo.bIsFrontWheel = steerable;
    }

    /**
     * Reads the wheel back after the step: a Model wheel drops by its suspension travel from the
     * place it was added at, turns by the steering and spins by the rolled angle.
     */
    public void getValues() {
        if (wheelInfo == null || type != Type.Model || gameObject == null) return;
        // A compressed spring gives a negative drop. For example, a suspension length of 0.15 with
        // a rest length of 0.2 gives -0.05, which lifts the model 0.05 above its rest position.
        float drop = wheelInfo.raycastInfo.suspensionLength - suspensionRestLength;
        gameObject.transform.getPosition().set(restPosition.x, restPosition.y - drop, restPosition.z);
        // Bullet gives steering and roll in radians; they become degrees, with steering about Y
        // and the rolled angle about X.
        gameObject.transform.getRotation().setEulerY(Mathf.toDegrees(wheelInfo.steering));
        gameObject.transform.getRotation().setEulerX(Mathf.toDegrees(wheelInfo.rotation));
    }

    /**
     * Angle in degrees.
     */
    public void setSteering(float angle) {
        int id = wheelId();
        // A negative id means the wheel is not attached or the vehicle does not find it, and the
        // call is ignored.
        if (id < 0) return;
        if (speedLimitedSteering) vehiclePhysics.setSteeringRV(angle, id);
        else vehiclePhysics.setSteering(angle, id);
    }

    public void setTorque(float torque) {
        int id = wheelId();
        if (id >= 0) vehiclePhysics.setTorque(torque, id);
    }

    public void setBrake(float brake) {
        int id = wheelId();
        if (id >= 0) vehiclePhysics.setBrake(brake, id);
    }

    private int wheelId() {
        // -1 when the wheel has no vehicle.
        return vehiclePhysics == null ? -1 : vehiclePhysics.findWheelID(this);
    }

    public VehiclePhysics getVehiclePhysics() {
        return vehiclePhysics;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();
        if (context == null) return list;
        list.add(floatEntry("Radius", 0));
        list.add(floatEntry("Suspension rest length", 1));
        list.add(floatEntry("Friction slip", 2));
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) steerable = v.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + steerable);
            }
        }, "Steerable", InsEntry.Type.SLBoolean));
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                // true selects Model and false selects ContactPoint.
                if (v != null) type = v.booolean_value ? Type.Model : Type.ContactPoint;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + (type == Type.Model));
            }
        }, "Model wheel", InsEntry.Type.SLBoolean));
        return list;
    }

    /**
     * Field code 0 is radius, 1 is suspensionRestLength, and any other value is frictionSlip.
     */
    private InsEntry floatEntry(String name, final int field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                if (field == 0) radius = v.float_value;
                else if (field == 1) suspensionRestLength = v.float_value;
                else frictionSlip = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + (field == 0 ? radius : field == 1 ? suspensionRestLength : frictionSlip));
            }
        }, name, InsEntry.Type.SLFloat);
    }

    @Override
    public String getTittle() {
        return "VehicleWheel";
    }

    @Override
    public Component.Type getType() {
        return Component.Type.VehicleWheel;
    }

    @Override
    public Component clone() {
        // Only the settings are copied; the copy has no vehicle or WheelInfo until its own update
        // finds one.
        return new VehicleWheel(radius, suspensionRestLength, frictionSlip, steerable, type, showGizmo, speedLimitedSteering);
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created on first request and cached; setRuntime can replace it.
        if (run == null) run = new JAVARuntime.VehicleWheel(this);
        return run;
    }
}
