/*
 * Wraps a fragment GLSL file path so scripts can expose it in the editor and persist it.
 * inspectorController returns a ClassInspectorEntry whose ClassInterface matches the type by
 * corrected class name and builds InputFile inspector rows for a field, an array element or a
 * GhostList element. It also converts the value to and from a File-typed Variable holding the
 * path. Every row's set callback creates a new FragmentGLSLFile from the picked path, stores it,
 * then calls the optional GetSetterListener, while get reports the stored path. The path is kept
 * by EmbedPFile and exposed through getFilePath.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.GetSetterListener;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Engine.PFile.EmbedPFile;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.lang.reflect.Field;

@ClassCategory(cat = {"Shaders", "Files"})
public class FragmentGLSLFile extends EmbedPFile {

    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.FRAGMENT_GLSL;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Held once so the anonymous callbacks name FragmentGLSLFile itself instead of their own
        // anonymous class.
        final Class<?> thisClass = FragmentGLSLFile.class;
        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String s, UserPointer userPointer) {
                // Both sides are normalised by JCompiler.correctName first, so equality is decided
                // on the corrected names only.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(s));
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, final Field field, final Object classInstance, String s, final GetSetterListener getSetterListener, UserPointer userPointer) {
                // Field row: the value is read and written reflectively on classInstance, and
                // IllegalAccessException is only printed.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // Nothing is written and no listener fires when the Variable is null or
                        // reports isNull.
                        if (variable != null && !variable.isNull()) {
                            FragmentGLSLFile fragmentFile = new FragmentGLSLFile(variable.str_value);
                            try {
                                // A new instance is stored on every accepted set, replacing
                                // whatever object the field held.
                                field.set(classInstance, fragmentFile);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            // The listener may be absent; when present it gets the instance just
                            // stored.
                            if (getSetterListener != null) {
                                getSetterListener.onSet(fragmentFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final FragmentGLSLFile pfile;
                        try {
                            // A field holding a different type makes this cast throw
                            // ClassCastException.
                            pfile = (FragmentGLSLFile) field.get(classInstance);
                            if (pfile != null) {
                                return new Variable("", pfile.getFilePath(), Variable.Type.File);
                            }
                            // An empty field yields a File Variable with an empty path; null is
                            // returned only if the reflective read throws.
                            return new Variable("", "", Variable.Type.File);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, s, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, final Object[] arr, final int i, Object o, String s, final GetSetterListener getSetterListener, UserPointer userPointer)  {
                // Array row: arr and i are fixed when the row is created, so a bad index surfaces
                // as ArrayIndexOutOfBoundsException only when set or get is called.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null && !variable.isNull()) {
                            FragmentGLSLFile fragmentFile = new FragmentGLSLFile(variable.str_value);
                            arr[i] = fragmentFile;

                            if (getSetterListener != null) {
                                getSetterListener.onSet(fragmentFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final FragmentGLSLFile pfile;
                        pfile = (FragmentGLSLFile) arr[i];
                        if (pfile != null) {
                            // The array and list rows label the Variable "temp", while the field
                            // row uses an empty name; otherwise the path and File type are built
                            // identically.
                            return new Variable("temp", pfile.getFilePath(), Variable.Type.File);
                        }
                        return new Variable("", "", Variable.Type.File);
                    }
                }, s, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, final GhostList list, final int i, Object o, String s, final GetSetterListener getSetterListener, UserPointer userPointer)  {
                // List row: the element at the captured index i is read with list.get and replaced
                // with list.set.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null && !variable.isNull()) {
                            FragmentGLSLFile fragmentFile = new FragmentGLSLFile(variable.str_value);
                            list.set(i, fragmentFile);

                            if (getSetterListener != null) {
                                getSetterListener.onSet(fragmentFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final FragmentGLSLFile pfile;
                        pfile = (FragmentGLSLFile) list.get(i);
                        if (pfile != null) {
                            return new Variable("temp", pfile.getFilePath(), Variable.Type.File);
                        }
                        return new Variable("", "", Variable.Type.File);
                    }
                }, s, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String s, Object o, UserPointer userPointer) {
                // Null is saved as a File Variable named s with an empty path rather than being
                // skipped.
                FragmentGLSLFile pfile = (FragmentGLSLFile) o;
                if (pfile != null) {
                    return new Variable(s, pfile.getFilePath(), Variable.Type.File);
                }
                return new Variable(s, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, UserPointer userPointer) {
                // Any non-File Variable restores as null. For example, Variable(s, "", File),
                // saved from a null value, restores as a FragmentGLSLFile with an empty path.
                if (variable.type == Variable.Type.File) {
                    return new FragmentGLSLFile(variable.str_value);
                } else {
                    return null;
                }
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // Goes through the private constructor, producing an instance with no path set.
                return new FragmentGLSLFile();
            }

            @Override
            public boolean isRestorable() {
                // Always true, stating that restore can rebuild this type from its saved Variable.
                return true;
            }
        });
    }

    @MethodArgs(args = "path")
    @IgnoreAutoComplete
    public FragmentGLSLFile(String path) {
        super(path);
    }

    // Private, so only newInstance inside this class creates a path-less instance.
    private FragmentGLSLFile() {
        super();
    }

    @Override
    public String toString() {
        // Gives the class name, not the path, so different files print the same.
        return getClass().getName();
    }
}
