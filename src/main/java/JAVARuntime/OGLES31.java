package JAVARuntime;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * OGLES for shaders written for OpenGL ES 3.1 (geometry shaders).
 */
@ClassCategory(cat = {"Graphics"})
public class OGLES31 extends OGLES3 {

    @BuildClassConstructor
    public OGLES31(Engine engine) {
        super(engine);
    }

    @Override
    public float getVersion() {
        return 3.1f;
    }
}
