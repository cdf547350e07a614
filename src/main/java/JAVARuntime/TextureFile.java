/*
 * Describes a texture file as a path-backed embedded file and registers how the editor inspector
 * and the save system handle it. inspectorController builds one ClassInspectorEntry whose
 * ClassInterface recognises this class by name. It creates file-input inspector rows for a plain
 * field, an array slot or a GhostList slot. Each row's setter wraps the chosen path in a new
 * TextureFile, and its getter reports the current path. The same interface turns an instance into
 * a File-typed Variable holding its path and back again.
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

@ClassCategory(cat = {"Material", "Files"})
public class TextureFile extends EmbedPFile {

    // Passed as the format argument of every InsEntry built below, so all three inspector kinds
    // offer the same texture file format.
    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.TEXTURE;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Captured by the anonymous ClassInterface so match and getSimpleName can refer to this
        // class.
        Class thisClass = TextureFile.class;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String classname, UserPointer userPointer) {
                // Both names pass through JCompiler.correctName before comparison, so a name
                // matches whenever the two corrected forms are equal, even if the raw strings
                // differ.
                if (JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(classname))) {
                    return true;
                }
                return false;
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, Field field, Object classinstance, String fname, GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable object) {
                        // A null Variable or one reporting isNull is ignored, and the field keeps
                        // its old value; otherwise str_value becomes the path of a fresh
                        // TextureFile.
                        if (object != null && !object.isNull()) {
                            TextureFile value = new TextureFile(object.str_value);

                            try {
                                // An IllegalAccessException is only printed, and the listener
                                // below is still called with the value that was not stored.
                                field.set(classinstance, value);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            // The listener is optional; when given, it receives the same instance
                            // that was written.
                            if (getSetterListener != null) {
                                getSetterListener.onSet(value);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        try {
                            // Reads the field reflectively; a null field yields an empty-path File
                            // Variable so the row shows no file.
                            TextureFile texture = (TextureFile) field.get(classinstance);

                            if (texture != null) {
                                return new Variable("", texture.getFilePath(), Variable.Type.File);
                            } else {
                                return new Variable("", "", Variable.Type.File);
                            }

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        // Reached only when the reflective read threw.
                        return null;
                    }
                }, fname, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, Object[] data, int pos, Object userObject, String elementName, GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable object) {
                        if (object != null && !object.isNull()) {
                            TextureFile value = new TextureFile(object.str_value);

                            // Writes the array slot in place, so the caller's array sees the
                            // change; pos must be a valid index.
                            data[pos] = value;

                            if (getSetterListener != null) {
                                getSetterListener.onSet(value);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        TextureFile texture = (TextureFile) data[pos];

                        if (texture != null) {
                            return new Variable("temp", texture.getFilePath(), Variable.Type.File);
                        } else {
                            return new Variable("", "", Variable.Type.File);
                        }

                    }
                }, elementName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, GhostList data, int pos, Object userObject, String elementName, GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable object) {
                        if (object != null && !object.isNull()) {
                            TextureFile value = new TextureFile(object.str_value);

                            // Replaces the list element at pos through GhostList.set, so pos must
                            // already exist in the list.
                            data.set(pos, value);

                            if (getSetterListener != null) {
                                getSetterListener.onSet(value);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        TextureFile texture = (TextureFile) data.get(pos);

                        if (texture != null) {
                            return new Variable("temp", texture.getFilePath(), Variable.Type.File);
                        } else {
                            return new Variable("", "", Variable.Type.File);
                        }

                    }
                }, elementName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // A null object still saves as a File Variable, with an empty path: save("tex",
                // null) gives Variable("tex", "", File), and restore of that gives a TextureFile
                // whose path is "".
                TextureFile file = (TextureFile) object;

                if (file != null) {
                    return new Variable(name, file.getFilePath(), Variable.Type.File);
                } else {
                    return new Variable(name, "", Variable.Type.File);
                }
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Only File-typed Variables restore; any other type returns null rather than a
                // texture.
                if (val.type == Variable.Type.File) {
                    return new TextureFile(val.str_value);
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // Uses the private no-argument constructor, reachable here because the anonymous
                // class is nested in TextureFile.
                return new TextureFile();
            }

            @Override
            public boolean isRestorable() {
                return true;
            }
        });
    }

    // The path string is handed unchanged to the EmbedPFile constructor.
    @IgnoreAutoComplete
    public TextureFile(String s) {
        super(s);
    }

    // Private, so outside code must supply a path; newInstance is its one use here.
    private TextureFile() {
        super();
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name, not the file path.
        return getClass().getName();
    }

}
