/*
 * Marks a game object as a wheel that a VehicleAI found above it should drive, with flags saying
 * whether it takes steering, torque or both. On each unpaused running update it looks up a
 * VehicleAI through findComponentInParent and moves its registration when the vehicle found
 * changes. It also caches the VehicleWheel component on its own object, which the vehicle reads
 * through getVehicleWheel. Detaching removes the registration, and the flags are serialized and
 * edited in the inspector.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class VehicleAIWheel extends Component {

    public static String SERIALIZED_NAME = "VehicleAIWheel";
    public static Class SERIALIZED_CLASS_TYPE = VehicleAIWheel.class;

    /**
     * Read by VehicleAI each frame to decide whether to write steering.
     */
    @Expose
    private boolean steerWheel = false;
    /**
     * Read by VehicleAI each frame to decide whether to write torque.
     */
    @Expose
    private boolean torqueWheel = false;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return VehicleAIWheel.SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return VehicleAIWheel.SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Prototyping";
            }
        });
    }

    /**
     * Looked up again whenever null or belonging to another object; stays null if the object has
     * no VehicleWheel.
     */
    private VehicleWheel vehicleWheel;

    /**
     * The vehicle whose list currently holds this wheel, kept so registration happens once and can
     * be undone.
     */
    private VehicleAI assignedVehicle = null;

    public VehicleAIWheel() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject go, boolean runningPaused) {
        super.parallelUpdate(go, runningPaused);

        // Outside unpaused play the registration and cached wheel are left as they were.
        if (GameController.isRunningExcludePaused()) {
            // attach this wheel to the nearest VehicleAI up the hierarchy
            VehicleAI ai = (VehicleAI) go.findComponentInParent(Component.Type.VehicleAI);

            // No vehicle found anymore: leave the old one so it stops driving this wheel.
            if (ai == null) {
                if (assignedVehicle != null) {
                    assignedVehicle.removeWheel(this);
                    assignedVehicle = null;
                }
            } else if (ai != assignedVehicle) {
                if (assignedVehicle != null) {
                    assignedVehicle.removeWheel(this);
                    assignedVehicle = null;
                }

                assignedVehicle = ai;
                ai.addWheel(this);
                assignedVehicle = ai;
            }

            // Comparing gameObject catches a cached wheel that belongs to an object other than go
            // and replaces it.
            if (vehicleWheel == null || vehicleWheel.gameObject != go) {
                vehicleWheel = (VehicleWheel) go.findComponent(Component.Type.VehicleWheel);
            }
        }
    }

    @Override
    public void onDetach() {
        if (assignedVehicle != null) {
            assignedVehicle.removeWheel(this);
            assignedVehicle = null;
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
                    steerWheel = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + steerWheel);
            }
        }, "Is Steering Wheel", InsEntry.Type.SLBoolean));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    torqueWheel = value.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + torqueWheel);
            }
        }, "Is Torque Wheel", InsEntry.Type.SLBoolean));
        return list;
    }

    @Override
    public String getTittle() {
        return "VehicleAIWheel";
    }

    @Override
    public int getIconResource() {
        return R.drawable.component_vehicle_ai;
    }

    @Override
    public Component clone() {
        return super.clone();
    }

    @Override
    public Component.Type getType() {
        return Component.Type.VehicleAIWheel;
    }

    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        JAVARuntime.Component run1 = run;
        if (run1 == null) {
            run1 = new JAVARuntime.VehicleAIWheel(this);
            run = run1;
        }
        return run1;
    }

    /**
     * May be null until an update has found a VehicleWheel on this object.
     */
    public VehicleWheel getVehicleWheel() {
        return vehicleWheel;
    }

    public boolean isSteerWheel() {
        return steerWheel;
    }

    public void setSteerWheel(boolean steerWheel) {
        this.steerWheel = steerWheel;
    }

    public boolean isTorqueWheel() {
        return torqueWheel;
    }

    public void setTorqueWheel(boolean torqueWheel) {
        this.torqueWheel = torqueWheel;
    }
}
