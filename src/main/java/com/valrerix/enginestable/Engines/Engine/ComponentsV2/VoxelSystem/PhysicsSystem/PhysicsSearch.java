/*
 * Attaches a `VoxelCollider` to, or detaches it from, the nearest `VoxelPhysics` component,
 * checking the given object first and then each ancestor in turn. Both methods return true only
 * when such a component was found and called, and `VoxelCollider` keeps that result as its
 * attached flag.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

public class PhysicsSearch
{
    public static boolean applyCollider(GameObject object, VoxelCollider collider)
    {
        // A garbage object ends the search at once, so its ancestors are not checked either.
        if (ObjectUtils.isGarbage(object)) return false;

        VoxelPhysics physics = (VoxelPhysics) object.findComponent(Component.Type.VoxelPhysics);
        if (physics != null)
        {
            physics.addCollider(collider);
            return true;
        }

        // Each call climbs one parent; a root without `VoxelPhysics` ends the chain with false.
        if (object.getParent() != null)
            return applyCollider(object.getParent(), collider);

        return false;
    }

    public static boolean disableCollider(GameObject object, VoxelCollider collider)
    {
        if (ObjectUtils.isGarbage(object)) return false;

        VoxelPhysics physics = (VoxelPhysics) object.findComponent(Component.Type.VoxelPhysics);
        if (physics != null)
        {
            physics.removeCollider(collider);
            return true;
        }

        // Mirrors `applyCollider`, so a collider is removed from whichever `VoxelPhysics` is
        // nearest at the time of the call.
        if (object.getParent() != null)
            return disableCollider(object.getParent(), collider);

        return false;
    }
}
