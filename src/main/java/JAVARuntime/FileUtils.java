package JAVARuntime;

import com.valrerix.enginestable.Engines.Utils.PFile;

/**
 * File helpers for scripts.
 */
@ClassCategory(cat = {"Files"})
public class FileUtils {

    /**
     * A reference to a file of the open project, by its path inside the project.
     */
    @MethodArgs(args = {"path"})
    public static PFile newPFile(String path) {
        return new PFile(path);
    }
}
