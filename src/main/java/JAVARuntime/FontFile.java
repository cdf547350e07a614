/*
 * Wraps a font file path as a value that the editor can show and save. inspectorController builds
 * a ClassInspectorEntry whose ClassInterface recognises the type by name and builds an InputFile
 * inspector row for a plain field, an array slot or a GhostList slot. It also turns the value to
 * and from a Variable of type File. In each row, set builds a fresh FontFile from the chosen path,
 * writes it into its target and then notifies the optional GetSetterListener, while get reads the
 * current value back as a path Variable. The path is handed to EmbedPFile through the constructor
 * and read back through getFilePath.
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

@ClassCategory(cat = "Fonts")
public class FontFile extends EmbedPFile {
    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.FONT;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Captured once so each callback of the anonymous ClassInterface refers to FontFile rather
        // than to the anonymous class.
        final Class<?> thisClass = FontFile.class;
        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String s, UserPointer userPointer) {
                // Both names go through JCompiler.correctName before comparing, so the match
                // depends on their corrected forms, not on the raw strings.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(s));
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, final Field field, final Object classInstance, String s, final GetSetterListener getSetterListener, UserPointer userPointer) {
                // Row for a reflected field: set and get reach the value through Field on
                // classInstance, and an IllegalAccessException is printed rather than rethrown.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null Variable, or one whose isNull is true, leaves the field as it was
                        // and fires no listener.
                        if (variable != null && !variable.isNull()) {
                            FontFile fontFile = new FontFile(variable.str_value);
                            try {
                                // Each accepted set stores a new FontFile, so the instance held
                                // before is replaced, not changed in place.
                                field.set(classInstance, fontFile);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            // The listener is optional and receives the same instance that was
                            // just stored.
                            if (getSetterListener != null) {
                                getSetterListener.onSet(fontFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final FontFile pfile;
                        try {
                            // The cast throws ClassCastException if the field holds anything other
                            // than a FontFile.
                            pfile = (FontFile) field.get(classInstance);
                            if (pfile != null) {
                                return new Variable("", pfile.getFilePath(), Variable.Type.File);
                            }
                            // An unset field reads as a File Variable with an empty path; null
                            // comes back only when the reflective read throws.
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
                // Row for an array slot: arr and i are captured when the row is built, so an
                // out-of-range i only fails with ArrayIndexOutOfBoundsException once set or get
                // runs.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null && !variable.isNull()) {
                            FontFile fontFile = new FontFile(variable.str_value);
                            arr[i] = fontFile;

                            if (getSetterListener != null) {
                                getSetterListener.onSet(fontFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final FontFile pfile;
                        pfile = (FontFile) arr[i];
                        if (pfile != null) {
                            // Array and list rows name the returned Variable "temp", while the
                            // field row leaves its name empty; the path and File type are built
                            // the same way.
                            return new Variable("temp", pfile.getFilePath(), Variable.Type.File);
                        }
                        return new Variable("", "", Variable.Type.File);
                    }
                }, s, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, final GhostList list, final int i, Object o, String s, final GetSetterListener getSetterListener, UserPointer userPointer)  {
                // Row for a GhostList slot, reading and writing through list.get and list.set at
                // the captured index i.
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null && !variable.isNull()) {
                            FontFile fontFile = new FontFile(variable.str_value);
                            list.set(i, fontFile);

                            if (getSetterListener != null) {
                                getSetterListener.onSet(fontFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final FontFile pfile;
                        pfile = (FontFile) list.get(i);
                        if (pfile != null) {
                            return new Variable("temp", pfile.getFilePath(), Variable.Type.File);
                        }
                        return new Variable("", "", Variable.Type.File);
                    }
                }, s, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String s, Object o, UserPointer userPointer) {
                // A null object still saves as a File Variable named s with an empty path, so the
                // saved entry is always present.
                FontFile pfile = (FontFile) o;
                if (pfile != null) {
                    return new Variable(s, pfile.getFilePath(), Variable.Type.File);
                }
                return new Variable(s, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, UserPointer userPointer) {
                // Only File-typed Variables are rebuilt; any other type gives null. For example,
                // the entry saved from a null value, Variable(s, "", File), comes back as a
                // FontFile with an empty path, not as null.
                if (variable.type == Variable.Type.File) {
                    return new FontFile(variable.str_value);
                } else {
                    return null;
                }
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // Uses the private no-argument constructor, so the new instance starts without a
                // path.
                return new FontFile();
            }

            @Override
            public boolean isRestorable() {
                // Returns true unconditionally, reporting that restore can rebuild this type from
                // a saved Variable.
                return true;
            }
        });
    }

    @IgnoreAutoComplete
    public FontFile(String path) {
        super(path);
    }

    /**
     * Reachable only inside this class, where newInstance uses it.
     */
    private FontFile() {
        super();
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name, not the path, so FontFiles with different paths
        // print identically.
        return getClass().getName();
    }
}
