/*
 * Deprecated V1 vehicle-physics settings with suspension defaults of travel 50, compression 0.7,
 * damping 0.8 and stiffness 40. upgrade passes all five fields, in declaration order, into a new
 * VehiclePhysics.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;

import java.io.Serializable;

@Deprecated
public class V1LoaderVehiclePhysics implements Serializable {

    @Expose
    public float maxSuspensionTravelCm=50;
    @Expose
    public float suspensionCompression=0.7f;
    @Expose
    public float suspensionDamping=0.8f;
    @Expose
    public float suspensionStiffness=40;
    @Expose
    public boolean staticConfigs=true;

    public V1LoaderVehiclePhysics(){

    }

    public VehiclePhysics upgrade(){
        return new VehiclePhysics(maxSuspensionTravelCm,suspensionCompression,suspensionDamping,suspensionStiffness,staticConfigs);
    }
}
