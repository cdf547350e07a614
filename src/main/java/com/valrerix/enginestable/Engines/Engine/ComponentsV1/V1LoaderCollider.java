/*
 * Deprecated V1 collider settings read from saved data and turned into a newer Collider by
 * upgrade. upgrade maps the shape enum, copies the model file and gizmo flag, and sets the offset
 * and scale. Where the loaded vectors are null, it substitutes new Vector3 objects.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

@Deprecated
public class V1LoaderCollider implements Serializable {
    @Expose
    public Vector3 offsetPosition;
    @Expose
    public Vector3 scale;
    @Expose
    public Type shape = Type.BoxCollider;
    @Expose
    public boolean showGizmo;
    @Expose
    public String modelFile;
    @Expose
    public float sphericalRadius;
    @Expose
    public String scheduleModelFile;
    @Expose
    public boolean sphericalDeactivation;


    public V1LoaderCollider() {
    }

    public Collider upgrade() {
        // Starts from BoxCollider, so both BoxCollider and a null shape become a box; the other
        // three shapes map to the constant with the same name.
        Collider.Type shape = Collider.Type.BoxCollider;
        if (this.shape == V1LoaderCollider.Type.SphereCollider) {
            shape = Collider.Type.SphereCollider;
        }else if (this.shape == V1LoaderCollider.Type.ConvexModel) {
            shape = Collider.Type.ConvexModel;
        }else if (this.shape == V1LoaderCollider.Type.Model) {
            shape = Collider.Type.Model;
        }

        Collider collider=new Collider();
        collider.shape=shape;
        collider.modelFile=modelFile;
        // The loaded Vector3 reference itself is assigned, so the collider and this loader share
        // the one object.
        if(offsetPosition!=null){
            collider.offsetPosition=offsetPosition;
        }else {
            collider.offsetPosition=new Vector3();
        }
        // V1 data carries no rotation, so the offset rotation always starts as a new Quaternion.
        collider.offsetRotation=new Quaternion();
        if(scale!=null){
            collider.scale=scale;
        }else {
            collider.scale=new Vector3();
        }
        collider.showColliderGizmo=showGizmo;
        return collider;
    }

    /**
     * Gson stores these constants by name, so saved files depend on the names.
     */
    public enum Type {
        BoxCollider,
        SphereCollider,
        ConvexModel,
        Model
    }
}
