/*
 * Holds fragment shader source as a public code string, built directly or read from a stream.
 */
package JAVARuntime;

import com.valrerix.enginestable.Core.Core;

import java.io.IOException;
import java.io.InputStream;

@ClassCategory(cat = "Shaders")
public class FragmentShader {

    public String code;

    public FragmentShader(String code) {
        this.code = code;
    }

    @MethodArgs(args = "inputStream")
    public static FragmentShader loadInputStream(InputStream inputStream) throws IOException {
        // The stream is read by Core.classExporter, the returned text becomes code, and any
        // IOException propagates to the caller.
        return new FragmentShader(Core.classExporter.loadJsonFromInputStream(inputStream));
    }

}
