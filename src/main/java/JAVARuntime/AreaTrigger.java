/*
 * Script view of an engine trigger volume: the same engine object goes to PhysicsEntity and is
 * also kept typed in areaTrigger. Each query calls Thread.requestEngineThread() and then reads the
 * trigger's collision list; collisionCount and collisionAt read that list separately, so loop
 * index from 0 to collisionCount() - 1.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class AreaTrigger extends PhysicsEntity {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.AreaTrigger areaTrigger;

    @IgnoreAutoComplete
    public AreaTrigger(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.AreaTrigger areaTrigger) {
        super(areaTrigger);
        this.areaTrigger = areaTrigger;
    }

    public AreaTrigger() {
        this(new com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.AreaTrigger());
    }

    public boolean isColliding() {
        Thread.requestEngineThread();
        return areaTrigger.isColliding();
    }

    @MethodArgs(args = {"objectName"})
    public boolean colliderWith(String name) {
        Thread.requestEngineThread();
        // The name is passed unchanged to the engine's colliderWith.
        return areaTrigger.colliderWith(name);
    }

    public int collisionCount() {
        Thread.requestEngineThread();
        return areaTrigger.getCollisions().size();
    }

    @MethodArgs(args = {"index"})
    public Collision collisionAt(int index) {
        Thread.requestEngineThread();
        // An index outside 0 to collisionCount() - 1 fails in the list's get; the entry comes back
        // as its script-side Collision.
        return areaTrigger.getCollisions().get(index).toJAVARuntime();
    }
}
