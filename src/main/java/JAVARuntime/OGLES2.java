/*
 * Marks an OGLES as the OpenGL ES 2.0 level by reporting 2 from getVersion.
 */
package JAVARuntime;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * OGLES for shaders written for OpenGL ES 2.0.
 */
@ClassCategory(cat = {"Graphics"})
public class OGLES2 extends OGLES {

    @BuildClassConstructor
    public OGLES2(Engine engine) {
    }

    @Override
    public float getVersion() {
        // OGLES3 and OGLES31 override this with 3 and 3.1.
        return 2f;
    }
}
