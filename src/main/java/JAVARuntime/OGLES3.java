package JAVARuntime;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * OGLES for shaders written for OpenGL ES 3.0.
 */
@ClassCategory(cat = {"Graphics"})
public class OGLES3 extends OGLES {

    @BuildClassConstructor
    public OGLES3(Engine engine) {
    }

    @Override
    public float getVersion() {
        return 3f;
    }
}
