/*
 * Deprecated V1 wheel settings with defaults of radius 0.5, rest length 0.2, friction slip 0.9,
 * not steerable and type Model. upgrade maps the type and builds a VehicleWheel.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;

import java.io.Serializable;

@Deprecated
public class V1LoaderVehicleWheel implements Serializable {

    @Expose
    private float radius = 0.5f;

    @Expose
    private float suspensionRestLength = 0.2f;

    @Expose
    private float frictionSlip = 0.9f;

    @Expose
    private boolean steerable = false;

    @Expose
    private Type type = Type.Model;

    @Expose
    public boolean showGizmo;

    public V1LoaderVehicleWheel() {
    }

    public VehicleWheel upgrade() {
        // ContactPoint is the fallback, so only Model maps to Model; ContactPoint and null both
        // become ContactPoint.
        VehicleWheel.Type type = VehicleWheel.Type.ContactPoint;
        if (this.type == Type.Model) type = VehicleWheel.Type.Model;

        // The last argument is fixed to false, since V1 data has no matching field.
        return new VehicleWheel(radius, suspensionRestLength, frictionSlip, steerable, type, showGizmo, false);
    }

    public enum Type {
        ContactPoint,
        Model
    }
}
