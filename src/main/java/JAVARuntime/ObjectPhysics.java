/*
 * Script-facing wrapper around one engine ObjectPhysics, exposing its physics entity and vehicle
 * physics as runtime objects. Every method calls Thread.requestEngineThread() before touching the
 * wrapped object. Getters convert engine objects with toJAVARuntime, and setters unwrap the
 * runtime object's physicsController or component, passing null through.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class ObjectPhysics {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ObjectPhysics objectPhysics;

    @IgnoreAutoComplete
    public ObjectPhysics(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ObjectPhysics objectPhysics) {
        this.objectPhysics = objectPhysics;
    }

    public <T extends PhysicsEntity> T getPhysicsEntity() {
        Thread.requestEngineThread();
        // The cast to T is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment rather than here.
        return (T) objectPhysics.getPhysicsController().toJAVARuntime();
    }

    public void setPhysicsEntity(PhysicsEntity physicsEntity) {
        Thread.requestEngineThread();
        if(physicsEntity != null){
            // A null argument is forwarded as null to changePhysicsTo instead of being skipped.
            objectPhysics.changePhysicsTo(physicsEntity.physicsController);
        }else{
            objectPhysics.changePhysicsTo(null);
        }
    }

    @HideGetSet
    public VehiclePhysics getVehiclePhysics() {
        Thread.requestEngineThread();
        // getVehiclePhysics is called twice; when it returns null this method returns null instead
        // of converting.
        if(objectPhysics.getVehiclePhysics() != null){
            return objectPhysics.getVehiclePhysics().toJAVARuntime();
        }else{
            return null;
        }
    }

    @HideGetSet
    @MethodArgs(args = {"vehiclePhysics"})
    public void setVehiclePhysics(VehiclePhysics component) {
        Thread.requestEngineThread();
        if(component != null){
            // The engine-side component is taken from the runtime wrapper; null goes to
            // changeVehicleTo as null.
            objectPhysics.changeVehicleTo(component.component);
        }else{
            objectPhysics.changeVehicleTo(null);
        }
    }
}
