/*
 * Script wrapper of a character body: the engine object goes to Rigidbody and is also kept typed
 * in characterbody for the forward-speed calls, each of which first calls
 * Thread.requestEngineThread().
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class Characterbody extends Rigidbody {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Characterbody characterbody;

    @IgnoreAutoComplete
    public Characterbody(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Characterbody characterbody) {
        super(characterbody);
        this.characterbody = characterbody;
    }

    public Characterbody() {
        this(new com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Characterbody());
    }

    public float getForwardSpeed() {
        Thread.requestEngineThread();
        return characterbody.getForwardSpeed();
    }

    public void setForwardSpeed(float speed) {
        Thread.requestEngineThread();
        // The speed reaches the engine unchanged; no range or sign check is made here.
        characterbody.setForwardSpeed(speed);
    }
}
