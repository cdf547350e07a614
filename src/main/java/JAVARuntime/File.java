package JAVARuntime;

/**
 * A file as scripts see it (a ScriptingExtension is handed one); it is a java.io.File.
 */
@ClassCategory(cat = {"Files"})
public class File extends java.io.File {

    @MethodArgs(args = {"path"})
    public File(String path) {
        super(path);
    }

    @MethodArgs(args = {"parent", "child"})
    public File(String parent, String child) {
        super(parent, child);
    }
}
