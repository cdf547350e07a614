/*
 * Wraps a path to a material file and supplies the editor inspector entry that shows, edits, saves
 * and restores references to such files. The entry handles three places a reference can live: a
 * reflected field, an array slot and a GhostList index. Each builds an InsEntry whose set callback
 * creates a fresh MaterialFile from the chosen path, writes it back and then notifies the
 * listener. Each get callback reports the current path as a File variable. save and restore turn
 * an instance into a File Variable holding only its path, and back again.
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

@ClassCategory(cat = {"Material", "Files"})
public class MaterialFile extends EmbedPFile {

    // The same extension is passed with InsEntry.Type.InputFile by all three inspector builders
    // below.
    @IgnoreAutoComplete
    private static String FILE_FORMAT = ".mat";

    @IgnoreAutoComplete
    public MaterialFile(String filePath) {
        super(filePath);
    }

    // Used only by newInstance, so that instance is created without a path.
    private MaterialFile() {}

    @Override
    public String toString() {
        // Returns the fully qualified class name, not the file path.
        return getClass().getName();
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController(){
        final Class thisClass = MaterialFile.class;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String className, UserPointer pointer) {
                // Both names go through JCompiler.correctName before comparing, so each side is
                // normalised the same way.
                if(JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(className))) {
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public String getSimpleName(UserPointer pointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, Field field, Object currentObject, String variableName, GetSetterListener getSetterListener, UserPointer pointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null variable, or one reporting isNull, is ignored: the field keeps
                        // its old value and the listener is not called.
                        if(variable != null && !variable.isNull()) {
                            MaterialFile file = new MaterialFile(variable.str_value);

                            try {
                                // Writes into currentObject by reflection. If access fails, the
                                // trace is printed and the listener call below still runs with the
                                // new file.
                                field.set(currentObject, file);

                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            if(getSetterListener != null) getSetterListener.onSet(file);
                        }
                    }

                    @Override
                    public Variable get() {
                        try {
                            MaterialFile file = (MaterialFile) field.get(currentObject);

                            if(file != null){
                                // The name is left empty and only the path is carried, which is
                                // all set needs to rebuild the reference.
                                return new Variable("", file.getFilePath(), Variable.Type.File);
                            }else {
                                // A missing reference is reported as a File variable with an empty
                                // path rather than as null.
                                return new Variable("", "", Variable.Type.File);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            // Reflection failure is the one case where get returns null.
                            return null;
                        }
                    }
                }, variableName, InsEntry.Type.InputFile, FILE_FORMAT);

            }

            @Override
            public InsEntry getInspectorForArray(Context context, Object[] objects, int indexInArray, Object currentObject, String variableName, GetSetterListener getSetterListener, UserPointer pointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if(variable != null && !variable.isNull()) {
                            MaterialFile file = new MaterialFile(variable.str_value);

                            // Stores into the caller's array itself, replacing the slot with a new
                            // instance on each set.
                            objects[indexInArray] = file;

                            if(getSetterListener != null) getSetterListener.onSet(file);
                        }
                    }

                    @Override
                    public Variable get() {
                        MaterialFile file = (MaterialFile) objects[indexInArray];

                        if(file != null){
                            // This variant names the variable "temp", where the field variant uses
                            // an empty name; the path is the same either way.
                            return new Variable("temp", file.getFilePath(), Variable.Type.File);
                        }else {
                            return new Variable("", "", Variable.Type.File);
                        }
                    }

                }, variableName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, GhostList ghostList, int index, Object currentObject, String variableName, GetSetterListener getSetterListener, UserPointer pointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if(variable != null && !variable.isNull()) {
                            MaterialFile file = new MaterialFile(variable.str_value);

                            // Replaces the element at index in the GhostList, mirroring the array
                            // case.
                            ghostList.set(index, file);

                            if(getSetterListener != null) getSetterListener.onSet(file);
                        }
                    }

                    @Override
                    public Variable get() {
                        // The element is cast directly, so a non-MaterialFile at this index would
                        // throw ClassCastException.
                        MaterialFile file = (MaterialFile) ghostList.get(index);

                        if(file != null){
                            return new Variable("temp", file.getFilePath(), Variable.Type.File);
                        }else {
                            return new Variable("", "", Variable.Type.File);
                        }
                    }

                }, variableName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String name, Object instance, UserPointer pointer) {
                // A null instance yields a File variable with an empty path instead of null, so
                // the saved name is still recorded.
                MaterialFile file = (MaterialFile) instance;

                if(file != null) {
                    System.out.println("Saving material file " + file.getFilePath());
                    return new Variable(name, file.getFilePath(), Variable.Type.File);
                }
                else {
                    return new Variable(name, "", Variable.Type.File);
                }
            }

            @Override
            public Object restore(Variable variable, UserPointer pointer) {
                // Only File-typed variables are accepted. Any other type restores to null, for
                // example a variable saved under another type.
                if(variable.type == Variable.Type.File) {
                    System.out.println("Restoring material file " + variable.str_value);
                    // A new instance is built from the stored path, so restore does not reuse any
                    // earlier object.
                    return new MaterialFile(variable.str_value);
                }
                else {
                    return null;
                }
            }

            @Override
            public Object newInstance(UserPointer pointer) {
                // Gives an instance without a path, through the private constructor.
                return new MaterialFile();
            }

            @Override
            public boolean isRestorable() {
                // Reports that restore can rebuild instances of this class from saved variables.
                return true;
            }
        });
    }
}
