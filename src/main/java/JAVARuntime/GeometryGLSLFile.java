/*
 * Lets the editor inspector show, edit, save and restore fields holding geometry GLSL files, which
 * are path-based EmbedPFiles. inspectorController builds one ClassInspectorEntry whose
 * ClassInterface handles three storage shapes: a reflected field, an array slot and a GhostList
 * slot. Each shape gets an InsEntry callback pair that turns a Variable's str_value into a new
 * GeometryGLSLFile on set and reports the file path on get. save and restore convert through a
 * File-typed Variable holding only the path.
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

import java.lang.reflect.Field;

@ClassCategory(cat = {"Shaders", "Files"})
public class GeometryGLSLFile extends EmbedPFile {
    // File-format filter handed to every InsEntry built below, so all three inspector kinds use
    // the same input-file filter.
    @IgnoreAutoComplete
    private static String FILE_FORMAT = com.valrerix.enginestable.Utils.FormatDictionaries.GEOMETRY_GLSL;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Captured by the anonymous ClassInterface below, where match and getSimpleName read it.
        Class thisClass = GeometryGLSLFile.class;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String s, UserPointer pointer) {
                // Both names go through JCompiler.correctName before comparing, so a type string
                // matches when its corrected form equals the corrected name of this class.
                if (JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(s))) {
                    return true;
                }
                return false;
            }

            @Override
            public String getSimpleName(UserPointer pointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, final Field field, final Object fatherClassObject, String nameOntab, final GetSetterListener getSetterListener, UserPointer pointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        // A null Variable, or one whose isNull is true, leaves the field
                        // unchanged, and the listener is not called.
                        if(var != null && !var.isNull()){
                            final GeometryGLSLFile geometryFile = new GeometryGLSLFile(var.str_value);

                            try {
                                // Writes the new file into the owning object's field by
                                // reflection. An IllegalAccessException is only printed, and the
                                // listener below is still called with the new file.
                                field.set(fatherClassObject, geometryFile);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            if (getSetterListener != null) {
                                getSetterListener.onSet(geometryFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        try {
                            // Reads the current value reflectively; a null field is reported as an
                            // empty path rather than as null.
                            final GeometryGLSLFile geometryFile =  (GeometryGLSLFile) field.get(fatherClassObject);
                            if (geometryFile != null) {
                                return new Variable("", geometryFile.getFilePath(), Variable.Type.File);
                            }else {
                                return new Variable("", "", Variable.Type.File);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Reached only when the reflective read throws, so callers of get may
                        // receive null.
                        return null;
                    }
                }, nameOntab, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, final Object[] array,final int position, Object fatherClassObject, String nameOntab, final GetSetterListener getSetterListener, UserPointer pointer) {

                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        // Same guard as the field case. Otherwise the slot at position is
                        // replaced, and an out-of-range position throws
                        // ArrayIndexOutOfBoundsException before the listener runs.
                        if(var != null && !var.isNull()){
                            final GeometryGLSLFile geometryFile =  new GeometryGLSLFile(var.str_value);
                            array[position] = geometryFile;
                            if (getSetterListener != null) {
                                getSetterListener.onSet(geometryFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        // Unlike the field case, the returned Variable is named temp when a file
                        // is present and has an empty name when the slot is null.
                        final GeometryGLSLFile geometryFile = (GeometryGLSLFile) array[position];
                        if (geometryFile != null) {
                            return new Variable("temp", geometryFile.getFilePath(), Variable.Type.File);
                        }else {
                            return new Variable("", "", Variable.Type.File);
                        }
                    }
                }, nameOntab, InsEntry.Type.InputFile,FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, final GhostList list,final int position, Object fatherClassObject, String nameOntab, final GetSetterListener getSetterListener, UserPointer pointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        if(var != null && !var.isNull()){
                            final GeometryGLSLFile geometryFile = new GeometryGLSLFile(var.str_value);
                            // Replaces the GhostList element at position with a new instance on
                            // each set.
                            list.set(position, geometryFile);
                            if (getSetterListener != null) {
                                getSetterListener.onSet(geometryFile);
                            }
                        }
                    }

                    @Override
                    public Variable get() {
                        final GeometryGLSLFile geometryFile =  (GeometryGLSLFile) list.get(position);
                        if (geometryFile != null) {
                            return new Variable("temp", geometryFile.getFilePath(), Variable.Type.File);
                        }else {
                            return new Variable("", "", Variable.Type.File);
                        }
                    }
                }, nameOntab, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String name, Object object, UserPointer pointer) {
                // A null object saves as a File Variable with an empty path under the given name;
                // an object of another type throws ClassCastException here.
                final GeometryGLSLFile geometryFile =  (GeometryGLSLFile) object;
                if (geometryFile != null) {
                    return new Variable(name, geometryFile.getFilePath(), Variable.Type.File);
                }else {
                    return new Variable(name, "", Variable.Type.File);
                }
            }

            @Override
            public Object restore(Variable var, UserPointer pointer) {
                // Only File-typed Variables restore to an instance built from the stored path; any
                // other type restores to null.
                if (var.type == Variable.Type.File) {
                    return new GeometryGLSLFile(var.str_value);
                }else {
                    return null;
                }
            }

            @Override
            public Object newInstance(UserPointer pointer) {
                // Uses the private no-arg constructor, which the anonymous class can reach because
                // it is nested in this class.
                return new GeometryGLSLFile();
            }

            @Override
            public boolean isRestorable() {
                return true;
            }
        });
    }

    @MethodArgs(args = "path")
    @IgnoreAutoComplete
    public GeometryGLSLFile(String path) {
        super(path);
    }

    private GeometryGLSLFile() {
        super();
    }

    @Override
    public String toString(){
        // Returns the runtime class name, not the file path.
        return getClass().getName();
    }
}
