/*
 * Wraps a file path as a script-visible file value and supplies the inspector entry the editor
 * uses to match, create, edit, save and restore it. inspectorController builds a
 * ClassInspectorEntry around an anonymous ClassInterface. The three inspector methods return
 * InsEntry objects whose callbacks do the same job for a field, an array slot and a GhostList
 * slot. Each set callback writes a new ObjectFile built from the chosen path, and each get
 * callback reads the path back as a File Variable. save and restore round-trip that path through a
 * Variable of type File.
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
import com.valrerix.enginestable.Engines.Utils.PFile;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;

@ClassCategory(cat = {"Files", "Object"})
public class ObjectFile extends EmbedPFile {
    // Passed as the filter to every InsEntry built here; being static but not final, a
    // reassignment only affects entries built afterwards.
    @IgnoreAutoComplete
    private static String FILE_FORMAT = ".go";

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Captured by the anonymous ClassInterface so match and getSimpleName work against this
        // class.
        Class thisClass = ObjectFile.class;
        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String javaClass, UserPointer userPointer) {
                // Both names go through JCompiler.correctName before comparing, so any two forms
                // that normalise to the same string count as a match.
                if (JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(javaClass))) {
                    return true;
                }
                return false;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // Uses the private no-arg constructor, so the new instance is not given a path
                // through super(path).
                return new ObjectFile();
            }

            @Override
            public InsEntry getInspector(Context context, Field field, Object obj, String fieldName, GetSetterListener listener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        // A null Variable, or one whose isNull() is true, is ignored: the field
                        // keeps its old value and the listener is not called.
                        if (var != null) {
                            if (!var.isNull()) {
                                ObjectFile file = new ObjectFile(var.str_value);
                                try {
                                    // A failed reflective write is printed and swallowed, yet the
                                    // listener below is still told about the new file.
                                    field.set(obj, file);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                                if (listener != null) {
                                    listener.onSet(file);
                                }
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        try {
                            // A null field yields an empty-path File Variable, so the editor gets
                            // a File value; only an IllegalAccessException makes this return null.
                            ObjectFile file = (ObjectFile) field.get(obj);
                            if (file != null) {
                                return new Variable("", file.getFilePath(), Variable.Type.File);
                            } else {
                                return new Variable("", "", Variable.Type.File);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, fieldName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, Object[] array, int index, Object obj, String fieldName, GetSetterListener listener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        if (var != null) {
                            if (!var.isNull()) {
                                ObjectFile file = new ObjectFile(var.str_value);
                                // Writes straight into the caller's array; an index outside its
                                // bounds throws ArrayIndexOutOfBoundsException here.
                                array[index] = file;

                                if (listener != null) {
                                    listener.onSet(file);
                                }
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        // The slot is cast to ObjectFile, so an element of another type throws
                        // ClassCastException.
                        ObjectFile file = (ObjectFile) array[index];
                        if (file != null) {
                            return new Variable("temp", file.getFilePath(), Variable.Type.File);
                        } else {
                            return new Variable("", "", Variable.Type.File);
                        }
                    }
                }, fieldName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, GhostList list, int index, Object obj, String fieldName, GetSetterListener listener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        if (var != null) {
                            if (!var.isNull()) {
                                ObjectFile file = new ObjectFile(var.str_value);
                                // Replaces the element at index in the GhostList with a new
                                // ObjectFile instead of changing the existing one.
                                list.set(index, file);

                                if (listener != null) {
                                    listener.onSet(file);
                                }
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        ObjectFile file = (ObjectFile) list.get(index);
                        if (file != null) {
                            return new Variable("temp", file.getFilePath(), Variable.Type.File);
                        } else {
                            return new Variable("", "", Variable.Type.File);
                        }
                    }
                }, fieldName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public boolean isRestorable() {
                // Returning true marks this type as one whose values save and restore below can
                // rebuild.
                return true;
            }

            @Override
            public Variable save(String fieldName, Object content, UserPointer ptr) {
                // For a null field an empty path is stored so restore still sees a File-type
                // Variable; for example a file with path "a.go" under field "model" becomes
                // Variable("model", "a.go", File).
                ObjectFile file = (ObjectFile) content;
                if (file != null) {
                    return new Variable(fieldName, file.getFilePath(), Variable.Type.File);
                } else {
                    return new Variable(fieldName, "", Variable.Type.File);
                }
            }

            @Override
            public Object restore(Variable custombuff, UserPointer userPointer) {
                // Any other Variable type restores to null, while an empty path saved for a null
                // field comes back as an ObjectFile with an empty path, not as null.
                if (custombuff.type == Variable.Type.File) {
                    return new ObjectFile(custombuff.str_value);
                } else {
                    return null;
                }
            }
        });
    }

    @IgnoreAutoComplete
    public ObjectFile(String path) {
        super(path);
    }

    // Only newInstance uses this; it runs EmbedPFile's no-argument constructor implicitly.
    private ObjectFile() {

    }

    @Override
    public String toString() {
        // Returns the fully qualified class name, not the file path.
        return getClass().getName();
    }
}
