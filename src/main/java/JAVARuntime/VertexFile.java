/*
 * Holds a path to a vertex mesh file for scripts and tells the editor how to show, save and
 * restore it. inspectorController returns one ClassInterface with three inspector builders: one
 * for a plain field (through reflection), one for an array slot and one for a GhostList slot. Each
 * edits the path with a file input tied to FILE_FORMAT. Setting a path creates a new VertexFile,
 * stores it in the target, then notifies the listener. save and restore turn a VertexFile into a
 * File-typed Variable carrying its path, and back.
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

/**
 * Reference to a ".vertex" mesh file, edited in the inspector as a file picker.
 */
@ClassCategory(cat = {"Files", "Graphics"})
public class VertexFile extends EmbedPFile {

    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.VERTEX;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {

        final Class thisClass = VertexFile.class;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public boolean match(String name, UserPointer up) {
                // Both the class name and the requested name pass through JCompiler.correctName
                // before comparison, so they match when the two agree after that step.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(name));
            }

            @Override
            public String getSimpleName(UserPointer up) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context ctx, final Field field, final Object cls, String compName, final GetSetterListener getSetterListener, UserPointer up) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        // A null or null-valued Variable leaves the field untouched and sends no
                        // notification, so this entry can't clear an existing reference.
                        if (v != null && !v.isNull()) {
                            final VertexFile vertexFile = new VertexFile(v.str_value);

                            try {
                                // Reflection writes the new VertexFile into field on cls. An
                                // IllegalAccessException is only printed, and execution continues
                                // to the listener.
                                field.set(cls, vertexFile);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            // The listener is optional and is called after the write attempt, with
                            // the new VertexFile.
                            if (getSetterListener != null)
                                getSetterListener.onSet(vertexFile);
                        }
                    }

                    @Override
                    public Variable get() {
                        try {
                            // An empty field shows as a File Variable with an empty path. A
                            // reflection failure returns null instead.
                            final VertexFile vertexFile = (VertexFile) field.get(cls);

                            if (vertexFile != null)
                                return new Variable("", vertexFile.getFilePath(), Variable.Type.File);

                            return new Variable("", "", Variable.Type.File);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }, compName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context ctx, final Object[] array, final int position, final Object cls, String compName, final GetSetterListener getSetterListener, UserPointer up) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        if (v != null && !v.isNull()) {
                            final VertexFile vertexFile = new VertexFile(v.str_value);
                            // Writes straight into the caller's array, so whoever owns it sees the
                            // change without reflection.
                            array[position] = vertexFile;
                            if (getSetterListener != null)
                                getSetterListener.onSet(vertexFile);
                        }
                    }

                    @Override
                    public Variable get() {
                        // Array slot reads need no try block because no reflection is involved. A
                        // null slot gives a File Variable with an empty path.
                        final VertexFile vertexFile = (VertexFile) array[position];

                        if (vertexFile != null)
                            return new Variable("temp", vertexFile.getFilePath(), Variable.Type.File);

                        return new Variable("", "", Variable.Type.File);
                    }
                }, compName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context ctx, final GhostList list, final int position, final Object cls, String compName, final GetSetterListener getSetterListener, UserPointer up) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        if (v != null && !v.isNull()) {
                            final VertexFile vertexFile = new VertexFile(v.str_value);
                            // Same flow as the array case, but the value is stored through
                            // GhostList.set at position.
                            list.set(position, vertexFile);
                            if (getSetterListener != null)
                                getSetterListener.onSet(vertexFile);
                        }
                    }

                    @Override
                    public Variable get() {
                        final VertexFile vertexFile = (VertexFile) list.get(position);

                        if (vertexFile != null)
                            return new Variable("temp", vertexFile.getFilePath(), Variable.Type.File);

                        return new Variable("", "", Variable.Type.File);
                    }
                }, compName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String varName, Object toSave, UserPointer up) {
                // A null reference is saved as a File Variable with an empty path under varName,
                // so save never produces a null Variable.
                VertexFile vertexFile = (VertexFile) toSave;
                if (vertexFile != null)
                    return new Variable(varName, vertexFile.getFilePath(), Variable.Type.File);

                return new Variable(varName, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable toRestore, UserPointer up) {
                // Any File-typed Variable restores as a new VertexFile built from its str_value,
                // whatever that path is. Other types restore as null.
                if (toRestore.type == Variable.Type.File) {
                    return new VertexFile(toRestore.str_value);
                }

                return null;
            }

            @Override
            public Object newInstance(UserPointer up) {
                // Uses the private no-argument constructor, which is reachable here because the
                // anonymous class sits inside VertexFile.
                return new VertexFile();
            }
        });
    }

    @IgnoreAutoComplete
    public VertexFile(String filePath) {
        super(filePath);
    }

    private VertexFile() {
        super();
    }

    @Override
    public String toString() {
        // Gives the class name rather than the file path; use getFilePath for the path.
        return getClass().getName();
    }
}
