/*
 * Holds vertex shader source in a public string field; loadInputStream reads text from a stream
 * through Core.classExporter and wraps it, passing IOException to the caller.
 */
package JAVARuntime;

import com.valrerix.enginestable.Core.Core;

import java.io.IOException;
import java.io.InputStream;

@ClassCategory(cat = "Shaders")
public class VertexShader {

    public String code;

    public VertexShader(String code){
        this.code = code;
    }

    @MethodArgs(args = "inputStream")
    public static VertexShader loadInputStream(InputStream inputStream) throws IOException{
        String code = Core.classExporter.loadJsonFromInputStream(inputStream);
        return new VertexShader(code);
    }

}
