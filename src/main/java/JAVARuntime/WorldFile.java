/*
 * Wraps the path of a world-format file as a script-visible value, and supplies the editor glue
 * that shows such a value as a file input. The static inspectorController builds one
 * ClassInspectorEntry whose ClassInterface matches this class by its corrected name. It creates
 * inspector entries for a plain field, an array slot or a GhostList slot, and converts instances
 * to and from a File-typed Variable holding the path. Each setter builds a new WorldFile from the
 * chosen path, stores it, and then notifies the optional listener. Each getter reports the stored
 * path, or an empty string when the slot is null.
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

@ClassCategory(cat = {"World", "Files"})
public class WorldFile extends EmbedPFile{
    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.WORLD;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController(){
        // Held in a final local so the anonymous callbacks can refer to this class when matching
        // and naming.
        final Class thisClass = WorldFile.class;

        ClassInspectorEntry classInspectorEntry = new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String s, UserPointer userPointer) {
                // Both names go through the same correctName call before equals, so only their
                // corrected forms have to agree.
                if(JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(s))) return true;
                else return false;
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, final Field field, final Object classInstance, String name, final GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null Variable, or one whose isNull is true, leaves the field unchanged
                        // and skips the listener.
                        if(variable == null || variable.isNull()) return;

                        WorldFile worldFile = new WorldFile(variable.str_value);

                        try {
                            // The field is written by reflection. If access is refused, the trace
                            // is only printed, but the listener below is still called with the new
                            // instance.
                            field.set(classInstance, worldFile);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        if(getSetterListener != null) getSetterListener.onSet(worldFile);

                    }

                    @Override
                    public Variable get() {
                        try {
                            WorldFile worldFile = (WorldFile) field.get(classInstance);
                            // A null field gives an empty path instead of null. Null is returned
                            // only when reflection fails, after the trace is printed.
                            if(worldFile != null) return new Variable("", worldFile.getFilePath(), Variable.Type.File);
                            else return new Variable("", "", Variable.Type.File);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, name, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForArray(Context context, final Object[] array, final int i, Object o, String name, final GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // Same guard as the field setter. Here the array element is replaced
                        // directly, with no reflection, so no exception handling is needed.
                        if(variable == null || variable.isNull()) return;
                        WorldFile worldFile = new WorldFile(variable.str_value);
                        array[i] = worldFile;
                        if(getSetterListener != null) getSetterListener.onSet(worldFile);
                    }

                    @Override
                    public Variable get() {
                        WorldFile worldFile = (WorldFile) array[i];
                        // Unlike the field getter, a set slot yields a Variable named "temp"; an
                        // empty slot yields an empty name and path.
                        if(worldFile != null) return new Variable("temp", worldFile.getFilePath(), Variable.Type.File);
                        else return new Variable("", "", Variable.Type.File);
                    }
                }, name, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public InsEntry getInspectorForList(Context context, final GhostList ghostList, final int i, Object o, String name, final GetSetterListener getSetterListener, UserPointer userPointer) {
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if(variable == null || variable.isNull()) return;
                        WorldFile worldFile = new WorldFile(variable.str_value);
                        // The index i is fixed when the entry is created, so this always writes
                        // the same list slot.
                        ghostList.set(i, worldFile);
                        if(getSetterListener != null) getSetterListener.onSet(worldFile);
                    }

                    @Override
                    public Variable get() {
                        WorldFile worldFile = (WorldFile) ghostList.get(i);
                        if(worldFile != null) return new Variable("temp", worldFile.getFilePath(), Variable.Type.File);
                        else return new Variable("", "", Variable.Type.File);
                    }
                }, name, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String s, Object o, UserPointer userPointer) {
                // A null object saves as an empty path under the given name s. A non-WorldFile
                // object would fail this cast.
                WorldFile worldFile = (WorldFile) o;
                if(worldFile != null) return new Variable(s, worldFile.getFilePath(), Variable.Type.File);
                else return new Variable(s, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable variable, UserPointer userPointer) {
                // Only File-typed Variables restore; for example, a File Variable whose str_value
                // is a path becomes a new WorldFile for that path, and any other type gives null.
                if(variable.type == Variable.Type.File) return new WorldFile(variable.str_value);
                else return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // The private no-argument constructor is reachable here because the anonymous
                // class is nested inside WorldFile.
                return new WorldFile();
            }

            @Override
            public boolean isRestorable() {
                return true;
            }

        });

        return classInspectorEntry;
    }

    @IgnoreAutoComplete
    public WorldFile(String filePath){
        // The path goes to the EmbedPFile base; getFilePath, used by the getters and save above,
        // reads it back.
        super(filePath);
    }

    private WorldFile(){
        super();
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name, not the file path.
        return getClass().getName();
    }
}
