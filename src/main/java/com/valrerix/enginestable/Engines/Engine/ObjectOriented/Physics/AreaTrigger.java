/*
 * Keeps a trigger volume in the shared Bullet physics world: a static collision object with no
 * contact response, whose shape is this controller's compound shape of colliders. The first update
 * call registers it through addToPhysics. Later update calls count it in engine statistics, clear
 * collected collisions, push the game object's position, rotation and layer into the Bullet object
 * via prePhysic, and re-register it after a collider is deleted. Collisions arrive through
 * addCollision and are queried with colliderWith and isColliding. disabledUpdate and turnGarbage
 * remove the object and drop the shape, so a later update registers a new object.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.valrerix.enginestable.Engines.Physics.Objects.CollisionDispatcher;
import com.valrerix.enginestable.Engines.Physics.Objects.CompoundShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.OnExposableLayerListener;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Physics.Objects.PhysicsControllerMinimal;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class AreaTrigger extends PhysicsController implements Serializable, PhysicsControllerMinimal {

    /**
     * Created in addToPhysics as a plain CollisionObject. It is null before that and after
     * removal, so the RigidBody branches elsewhere only run if some other object is assigned here.
     */
    public CollisionObject bulletRigidbody;

    public Vector3f localInertia;
    public MotionState motionState;

    public CompoundShape compoundShape = new CompoundShape();
    /**
     * True while the Bullet object is registered in the world. update uses it to choose between
     * registering and syncing, and isEnabled reports it.
     */
    private boolean onPhysics = false;

    /**
     * Set by onDeletedCollider and consumed by the next update while registered, which removes the
     * object and adds it to the world again.
     */
    private boolean scheduleRefreshCompoound = false;
    /**
     * Reused as the output buffer of toQuat4f conversions in prePhysic and addToPhysics.
     */
    private Quat4f tmpQuat4f = new Quat4f();

    /**
     * Child-shape count cached on each update for the inspector's Colliders entry.
     */
    private int shapesCount;
    JAVARuntime.AreaTrigger run;

    private boolean scheduleRefresh;

    /**
     * Selects the physics layer, which prePhysic and addToPhysics copy onto the Bullet object. It
     * is marked for Gson's Expose-based serialization.
     */
    @Expose
    public final ExposableLayerReference layerReference = new ExposableLayerReference();

    /**
     * Holds only the collisions gathered since the last prePhysic, which empties the list before
     * syncing.
     */
    public List<Collision> collisions = new LinkedList<>();

    @Override
    public void update(GameObject obj) {
        super.update(obj);

        // Refreshed before the registration check so the inspector count is current even on the
        // first call.
        shapesCount = getBulletShape().getNumChildShapes();

        if(onPhysics) {

            // Engine-wide counters accumulate one object and its child shapes for each registered
            // trigger on each update.
            Engine.tempPhysicsObjs++;
            Engine.tempPhysicsColliders += getBulletShape().getNumChildShapes();

            prePhysic();

            shapesCount = getBulletShape().getNumChildShapes();

            // Removing and re-adding makes the world take the object in again after its shape lost
            // a collider. With no object yet, the flag is simply cleared.
            if(scheduleRefreshCompoound) {

                if(bulletRigidbody != null) {
                    if(bulletRigidbody instanceof RigidBody)
                    {
                        Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                        Engine.physicsEngine.dynamicsWorld.addRigidBody((RigidBody) bulletRigidbody);
                    }else{
                        Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
                    }
                }

                scheduleRefreshCompoound = false;
            }
        }

        // Registration comes after the sync block, so the first update only registers and syncing
        // starts on the next call.
        if(!onPhysics) {
            addToPhysics();
            onPhysics = true;
        }
    }

    @Override
    public void disabledUpdate(GameObject obj) {
        super.disabledUpdate(obj);

        // Unregisters and discards the Bullet object and the shape. Any exception from removal is
        // ignored, and onPhysics is cleared either way, so the next enabled update registers
        // afresh.
        if(onPhysics) {

            try {
                if(bulletRigidbody instanceof RigidBody)
                {
                    Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                    ((RigidBody) bulletRigidbody).destroy();
                }else{
                    Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                }
                compoundShape.clear();
                compoundShape = null;
                bulletRigidbody = null;
            }catch (Exception e)
            {

            }
            onPhysics = false;

        }
    }

    public void prePhysic() {

        // Emptied first so the list only holds collisions added after this sync.
        clearCollisions();
        // STATIC transforms are never pushed to Bullet. For them, only the layer below is
        // refreshed.
        if(gameObject.transform.getState() != Transform.State.STATIC)
        {
            // A RigidBody gets mass zero with recomputed inertia, which Bullet treats as
            // immovable. Shape errors are ignored and the previous inertia vector is used.
            if(bulletRigidbody instanceof RigidBody)
            {
                try {
                    compoundShape.recalculateLocalAabb();
                    compoundShape.calculateLocalInertia(0f, localInertia);
                }catch (Exception ex)
                {

                }

                ((RigidBody) bulletRigidbody).setMassProps(0f, localInertia);
                ((RigidBody) bulletRigidbody).updateInertiaTensor();
            }



            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();

            bulletRigidbody.getWorldTransform(transform);

            // Set only when position or rotation differs, so an unchanged transform is not written
            // back. Example: an object at (1, 2, 3) with Bullet origin (0, 0, 0) copies 1, 2 and 3
            // into the origin and marks refresh.
            boolean refresh = false;

            Vector3 vector3 = gameObject.transform.getPosition();
            if(!vector3.equally(transform.origin)) {
                transform.origin.x = vector3.x;
                transform.origin.y = vector3.y;
                transform.origin.z = vector3.z;
                refresh = true;
            }

            Quaternion quaternion = gameObject.transform.getRotation();
            Quat4f q = new Quat4f();
            transform.getRotation(q);
            // A failed quaternion conversion leaves the old rotation but still marks refresh, so a
            // changed origin is still written.
            if(!quaternion.equally(q) ) {
                try {
                    transform.setRotation(quaternion.toQuat4f(tmpQuat4f));
                }catch (Exception | AssertionError e)
                {

                }
                refresh = true;
            }

            if(refresh) bulletRigidbody.setWorldTransform(transform);
        }

        // Applied on every call, STATIC objects included, so a layer change on layerReference
        // takes effect on the next update.
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());
    }

    @Override
    public void posPhysic() {
        super.posPhysic();
        // There is nothing to read back before addToPhysics or after removal.
        if(bulletRigidbody == null)
            return;

        // Copies Bullet's world transform back into the game object's position and rotation, the
        // reverse of prePhysic, and again skips STATIC objects.
        if(gameObject.transform.getState() != Transform.State.STATIC)
        {
            com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
            bulletRigidbody.getWorldTransform(transform);

            gameObject.transform.getPosition().set(transform.origin);

            Quat4f quaternion = new Quat4f();
            transform.getRotation(quaternion);
            gameObject.transform.getRotation().set(quaternion);
        }
    }
    private void addToPhysics()
    {
        com.bulletphysics.linearmath.Transform t = new com.bulletphysics.linearmath.Transform();
        // Identity first, so a failure while reading the game transform still leaves a usable
        // basis.
        t.setIdentity();

        try {
            t.origin.set(gameObject.transform.getPosition().toVector3f());
            t.setRotation(gameObject.transform.getRotation().clone().toQuat4f(tmpQuat4f));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        motionState = new DefaultMotionState(t);

        localInertia = new Vector3f(0.0F, 0.0F, 0.0F);

        bulletRigidbody = new CollisionObject();
        bulletRigidbody.setWorldTransform(t);
        // never deactivate
        bulletRigidbody.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bulletRigidbody.setCollisionShape(getBulletShape());
        // The user pointer lets code that only holds the Bullet object get back to this
        // controller.
        bulletRigidbody.setUserPointer(this);
        // static object without contact response
        bulletRigidbody.setCollisionFlags(CollisionFlags.STATIC_OBJECT | CollisionFlags.NO_CONTACT_RESPONSE);
        CollisionDispatcher.setCollisionLayer(bulletRigidbody, layerReference.getPhysicsLayer());

        Engine.physicsEngine.dynamicsWorld.addCollisionObject(bulletRigidbody);
        Engine.physicsEngine.addRunningObject(this);
    }

    @Override
    public void onDeletedCollider()
    {
        super.onDeletedCollider();

        // The world is refreshed in the next update, not here.
        scheduleRefreshCompoound = true;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {

        List<InsEntry> inspectorEntries = new LinkedList<>();

        // Without a context no entries are built, and an empty list is returned.
        if(context == null)
            return inspectorEntries;

        final ExposableLayerReference exposableLayerReference = layerReference;

        // The listener does nothing. The selection is read back through layerReference in
        // prePhysic.
        inspectorEntries.add(exposableLayerReference.getInspectorEntries("Layer", context, new OnExposableLayerListener() {
            @Override
            public void onChanged(Layer layer) {

            }
        }));

        // Uses the count cached by update: a shape with 3 children shows Colliders 3. The trigger
        // count below appears only while the game runs.
        inspectorEntries.add(new InsEntry("Colliders " + shapesCount, 12));

        if(GameController.isRunning()) {
            inspectorEntries.add(new InsEntry("Triggers " + getCollisions().size(), 12));
        }
        return inspectorEntries;
    }

    @Override
    public PhysicsController clone() {
        // Returns a fresh instance with default fields. The layer selection and the shape are not
        // copied.
        return new AreaTrigger();
    }

    @Override
    public Type getType() {
        return Type.AreaTrigger;
    }

    @Override
    public CompoundShape getBulletShape() {
        // Recreated lazily because removal sets the field to null, so callers never get null.
        if(compoundShape == null)
            compoundShape = new CompoundShape();
        return compoundShape;
    }
    @Override
    public void reset() {
        super.reset();
        // Clears only the flag, so the next update goes through addToPhysics again.
        onPhysics = false;
    }

    @Override
    public void turnGarbage() {
        // Removal is attempted only when a world exists. onPhysics is cleared regardless, before
        // the superclass cleanup.
        if(onPhysics) {
            if(Engine.physicsEngine.dynamicsWorld != null)
            {
                try {
                    if(bulletRigidbody instanceof RigidBody)
                    {
                        Engine.physicsEngine.dynamicsWorld.removeRigidBody((RigidBody) bulletRigidbody);
                        ((RigidBody) bulletRigidbody).destroy();
                    }else{
                        Engine.physicsEngine.dynamicsWorld.removeCollisionObject(bulletRigidbody);
                    }
                    compoundShape.clear();
                    compoundShape = null;
                    bulletRigidbody = null;
                }catch (Exception e)
                {

                }
            }
            onPhysics = false;


        }
        super.turnGarbage();
    }

    public List<Collision> getCollisions() {
        // Created on demand so addCollision works even if the field was set to null.
        if(collisions == null) collisions = new LinkedList<>();
        return collisions;
    }

    @Override
    public void addCollision(Collision collision)
    {
        getCollisions().add(collision);
    }

    @Override
    public void clearCollisions() {
        // Tolerates a null list and skips clearing when the list is already empty.
        if(collisions != null && collisions.size() > 0) collisions.clear();
    }

    @Override
    public CollisionObject getBulletObject()
    {
        return bulletRigidbody;
    }

    @Override
    public boolean isEnabled() {
        // True from registration until disabledUpdate, turnGarbage or reset clears the flag.
        return onPhysics;
    }

    public boolean colliderWith(String name)
    {
        // Matches by the other object's transform name and returns on the first hit. It reads the
        // field directly rather than through getCollisions.
        for(Collision collision : collisions)
            if(collision.other.transform.name.equals(name))
                return true;

        return false;
    }
    public boolean isColliding()
    {
        return collisions.size() > 0;
    }

    @Override
    public JAVARuntime.AreaTrigger toJAVARuntime() {
        // Created once and cached, so repeated calls return the same wrapper.
        if(run == null) run = new JAVARuntime.AreaTrigger(this);
        return run;
    }

    @Override
    public int getColor() {
        return R.color.inspector_physics;
    }

    @Override
    public String getTittle() {
        return "AreaTrigger";
    }
}
