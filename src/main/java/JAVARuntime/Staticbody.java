/*
 * Exposes an engine static physics body to scripts and forwards its collision queries to it. Each
 * query first calls Thread.requestEngineThread, which throws while the engine is running and the
 * caller is on none of its threads. The no-argument constructor creates a new engine body and
 * passes it to the wrapping constructor.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class Staticbody extends PhysicsEntity {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody staticbody;

    @IgnoreAutoComplete
    public Staticbody(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody staticbody) {
        super(staticbody);
        // Keeping the typed reference lets the collision queries below call the engine body's own
        // methods directly.
        this.staticbody = staticbody;
    }

    public Staticbody() {
        this(new com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody());
    }

    public boolean isColliding() {
        Thread.requestEngineThread();
        return staticbody.isColliding();
    }

    @MethodArgs(args = {"objectName"})
    public boolean colliderWith(String name) {
        Thread.requestEngineThread();
        return staticbody.colliderWith(name);
    }
}
