/*
 * Wraps a sound file path as an engine file type and tells the editor inspector how to edit, save
 * and restore it. The inspectorController method builds one ClassInspectorEntry whose
 * ClassInterface matches class names and builds inspector entries for a plain field, an array slot
 * or a GhostList slot. It also converts instances to and from File-typed Variable records. Every
 * setter creates a new SoundFile from the Variable's string value, stores it in its target, then
 * notifies the optional listener; every getter reports the stored file's path, or an empty path
 * when the target holds null.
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

@ClassCategory(cat = {"Files", "Sound"})
public class SoundFile extends EmbedPFile {

    // Sound format passed to each InputFile inspector entry built below; nothing in this class
    // reassigns it.
    @IgnoreAutoComplete
    private static String FILE_FORMAT = FormatDictionaries.SOUND;

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {

        // Captured once so every callback below reports and compares against the SoundFile class
        // itself.
        final Class thisClass = SoundFile.class;

        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean isRestorable() {
                return true;
            }

            @Override
            public boolean match(String name, UserPointer up) {
                // Both names go through JCompiler.correctName before comparing, so any name that
                // normalizes to the same string as this class's full name matches.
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
                        // A null Variable, or one whose value is null, leaves the field untouched
                        // and skips the listener.
                        if (v != null && !v.isNull()) {
                            final SoundFile soundFile = new SoundFile(v.str_value);

                            try {
                                // Reflective write into the field on cls; if it throws, the trace
                                // is printed and the listener below is still called with the new
                                // file.
                                field.set(cls, soundFile);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                            if (getSetterListener != null)
                                getSetterListener.onSet(soundFile);
                        }
                    }

                    @Override
                    public Variable get() {
                        try {
                            final SoundFile soundFile = (SoundFile) field.get(cls);

                            // Names are left blank here; only the path and the File type matter to
                            // the inspector.
                            if (soundFile != null)
                                return new Variable("", soundFile.getFilePath(), Variable.Type.File);

                            // A null field yields an empty path rather than null, so the entry
                            // shows no file.
                            return new Variable("", "", Variable.Type.File);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        // Reached only when the reflective read throws IllegalAccessException.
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
                            final SoundFile soundFile = new SoundFile(v.str_value);
                            // Overwrites the slot in the caller's array; position is not
                            // range-checked here.
                            array[position] = soundFile;
                            if (getSetterListener != null)
                                getSetterListener.onSet(soundFile);
                        }
                    }

                    @Override
                    public Variable get() {
                        // The cast throws ClassCastException if the slot holds anything other than
                        // a SoundFile or null.
                        final SoundFile soundFile = (SoundFile) array[position];

                        if (soundFile != null)
                            return new Variable("temp", soundFile.getFilePath(), Variable.Type.File);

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
                            final SoundFile soundFile = new SoundFile(v.str_value);
                            // Replaces the list element at position with the newly built file.
                            list.set(position, soundFile);
                            if (getSetterListener != null)
                                getSetterListener.onSet(soundFile);
                        }
                    }

                    @Override
                    public Variable get() {
                        final SoundFile soundFile = (SoundFile) list.get(position);

                        if (soundFile != null)
                            return new Variable("temp", soundFile.getFilePath(), Variable.Type.File);

                        return new Variable("", "", Variable.Type.File);
                    }
                }, compName, InsEntry.Type.InputFile, FILE_FORMAT);
            }

            @Override
            public Variable save(String varName, Object toSave, UserPointer up) {
                // Casting null gives null, so a null object saves as an empty path under varName
                // instead of failing.
                SoundFile soundFile = (SoundFile) toSave;
                if (soundFile != null)
                    return new Variable(varName, soundFile.getFilePath(), Variable.Type.File);

                return new Variable(varName, "", Variable.Type.File);
            }

            @Override
            public Object restore(Variable toRestore, UserPointer up) {
                // Only File-typed Variables restore; any other type gives null.
                if (toRestore.type == Variable.Type.File) {
                    return new SoundFile(toRestore.str_value);
                }

                return null;
            }

            @Override
            public Object newInstance(UserPointer up) {
                // Uses the private no-argument constructor, so the new instance starts in
                // EmbedPFile's default state.
                return new SoundFile();
            }
        });
    }

    @IgnoreAutoComplete
    public SoundFile(String filePath) {
        super(filePath);
    }

    private SoundFile() {
        super();
    }

    // Returns the full class name, not the file path.
    @Override
    public String toString() {
        return getClass().getName();
    }
}
