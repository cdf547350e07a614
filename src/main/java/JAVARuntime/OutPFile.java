/*
 * Holds a save-target file path and tells the editor how to show, store and rebuild it.
 * inspectorController returns a slot handler. Its inflate builds a text entry that reads the path
 * and writes edits back into both the object and the slot. Its save turns the path into a File
 * variable, restore rebuilds an OutPFile from such a variable, and newInstance supplies an empty
 * one.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.SlotClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Engine.PFile.EmbedPFile;
import com.valrerix.enginestable.Engines.Utils.Variable;

/**
 * Path of a file to be written (an export's save location). The inspector shows the path as
 * text to type in, since the file does not exist yet.
 */
@ClassCategory(cat = {"Files"})
public class OutPFile extends EmbedPFile {

    public OutPFile() {
        super();
    }

    @MethodArgs(args = {"path"})
    public OutPFile(String path) {
        super(path);
    }

    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(OutPFile.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                final OutPFile file = (OutPFile) require(slot);
                return new InsEntry(new InsEntryCallBack() {
                    @Override
                    public Variable get() {
                        // A null path shows as an empty string, so the text entry always has
                        // something to display.
                        return new Variable("", file.getFilePath() == null ? "" : file.getFilePath(), Variable.Type.File);
                    }

                    @Override
                    public void set(Variable variable) {
                        // Null or null-valued input is ignored, which leaves the current path.
                        // After a change the object is stored back into the slot so its holder
                        // sees it.
                        if (variable != null && !variable.isNull()) {
                            file.setFilePath(variable.str_value);
                            slot.set(file);
                        }
                    }
                }, name, InsEntry.Type.SLString);
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // An empty slot and a missing path both save as an empty File variable, so save
                // always returns a variable.
                String path = object == null ? null : ((OutPFile) object).getFilePath();
                return new Variable(name, path == null ? "" : path, Variable.Type.File);
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                // Variables of any other type give null rather than a guessed path.
                if (val.type == Variable.Type.File) {
                    return new OutPFile(val.str_value);
                }
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                return new OutPFile();
            }
        });
    }
}
