/*
 * Wraps the engine's skeleton SkinJoint for scripts: the wrapping constructor hands the engine
 * joint to Component, stores it, and registers this wrapper as its runtime; getIndex reads the
 * joint index from that stored instance.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * Scripting wrapper around the engine's skeleton SkinJoint component
 */
@ClassCategory(cat = "TODO")
public class SkinJoint extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint instance;


    @BuildClassConstructor
    public SkinJoint(Engine E) {

    }

    public SkinJoint() {
        // Creates a new engine joint and passes it to the wrapping constructor, so both objects
        // end up linked.
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint());
    }

    @IgnoreAutoComplete
    public SkinJoint(com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint instance) {
        super(instance);
        this.instance = instance;
        // Lets the engine joint refer back to this script-side wrapper.
        instance.setRuntime(this);
    }

    /**
     * Returns the joint index
     */
    @HideGetSet
    public int getIndex() {
        Thread.requestEngineThread();

        return instance.getIndex();
    }

}
