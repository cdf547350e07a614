package JAVARuntime;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * OGLES for shaders written for OpenGL ES 3.0, a superset of 2.0: callers that draw through an
 * OGLES2 (the terrain renderer) take it as one.
 */
@ClassCategory(cat = {"Graphics"})
public class OGLES3 extends OGLES2 {

    @BuildClassConstructor
    public OGLES3(Engine engine) {
        super(engine);
    }

    @Override
    public float getVersion() {
        return 3f;
    }
}
