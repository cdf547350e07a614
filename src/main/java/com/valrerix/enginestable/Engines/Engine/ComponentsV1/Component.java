/*
 * Deprecated V1 component record with one optional slot for each V1 loader type, a Type tag and an
 * inspector editor. When Gson is configured to honour @Expose, the annotated fields are the ones
 * it reads and writes. Each loader slot's class has an upgrade method that builds the matching
 * newer component. The constructor shown wraps a ParentOptions, tags the record as
 * Type.ParentOptions and leaves every loader slot null.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;

@Deprecated
public class Component implements Serializable {

    @Expose
    @Deprecated
    public Boolean enabled = true;
    /**
     * Type tag for the record; the constructor sets it to ParentOptions along with parentOptions.
     */
    @Expose
    @Deprecated
    public Type type;
    @Expose
    @Deprecated
    public V1LoaderCamera camera;
    @Expose
    @Deprecated
    public V1LoaderMeshRenderer meshRenderer;
    @Expose
    @Deprecated
    public V1LoaderLight light_value;
    @Expose
    @Deprecated
    public V1LoaderRigidbody rigidbody;
    @Expose
    @Deprecated
    public V1LoaderStaticbody staticBody;
    @Expose
    @Deprecated
    public V1LoaderAreaTrigger areaTrigger;
    @Expose
    @Deprecated
    public V1LoaderForceField forceField;
    @Expose
    @Deprecated
    public V1LoaderVehiclePhysics vehiclePhysics;
    @Expose
    @Deprecated
    public V1LoaderCollider collider;
    @Expose
    @Deprecated
    public V1LoaderVehicleWheel vehicleWheel;
    @Expose
    @Deprecated
    public V1LoaderSoundPlayer soundPlayer;
    @Expose
    @Deprecated
    public V1LoaderSoundListener soundListener;
    @Expose
    @Deprecated
    public V1LoaderAnimationPlayer animationPlayer;
    @Expose
    @Deprecated
    public V1LoaderHPOP hpop;
    @Expose
    @Deprecated
    public InspectorEditor editor;

    public ParentOptions parentOptions;

    /**
     * Creates the editor on the first call, so callers never receive null even when loaded data
     * had none. Later calls return that same instance.
     */
    public InspectorEditor getEditor() {
        if (editor == null) editor = new InspectorEditor();

        return editor;
    }

    public Component(ParentOptions parentOptions) {
        this.parentOptions = parentOptions;
        type = Type.ParentOptions;

    }

    /**
     * Tags for the V1 component kinds. MonoBehaviour and NodeBehaviour have no loader slot in this
     * class. Gson writes enum constants by name, so renaming a constant stops saved records from
     * mapping back to it.
     */
    @Deprecated
    public enum Type {
        @Deprecated
        MonoBehaviour,
        @Deprecated
        Camera,
        @Deprecated
        MeshRenderer,
        @Deprecated
        NodeBehaviour,
        @Deprecated
        Light,
        @Deprecated
        Rigidbody,
        @Deprecated
        Staticbody,
        @Deprecated
        AreaTrigger,
        @Deprecated
        ForceField,
        @Deprecated
        VehiclePhysics,
        @Deprecated
        Collider,
        @Deprecated
        VehicleWheel,
        @Deprecated
        SoundPlayer,
        @Deprecated
        SoundListener,
        @Deprecated
        AnimationPlayer,
        @Deprecated
        ParentOptions,
        @Deprecated
        HPOP
    }

}
