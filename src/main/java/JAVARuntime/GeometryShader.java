/*
 * Holds geometry shader source as a string. loadInputStream builds one from the text that
 * Core.classExporter.loadJsonFromInputStream returns and lets its IOException propagate.
 */
package JAVARuntime;

import com.valrerix.enginestable.Core.Core;

import java.io.IOException;
import java.io.InputStream;

@ClassCategory(cat = "Shaders")
public class GeometryShader {
    public String code;

    public GeometryShader(String code) {
        this.code = code;
    }

    @MethodArgs(args = "inputStream")
    public static GeometryShader loadInputStream(InputStream inputStream) throws IOException {
        return new GeometryShader(Core.classExporter.loadJsonFromInputStream(inputStream));
    }

}
