/*
 * Lets a script field act as an inspector button. The listener and the layout flag are fixed at
 * construction, and the one-argument form takes the full row. click runs the listener and does
 * nothing when the listener is null. In inspectorController, inflate wires the view callback to
 * click and picks the wide or normal button type from matchParent.
 */
package JAVARuntime;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.SlotClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Utils.Variable;

/**
 * A field that the inspector shows as a button (named after the field) which runs the listener.
 * With matchParent the button takes the whole row.
 */
@ClassCategory(cat = {"Inspector"})
public class PropertiesButton {
    // May be null; click checks for that before calling it.
    private final PropertiesButtonListener listener;
    private final boolean matchParent;

    @MethodArgs(args = {"listener", "matchParent"})
    public PropertiesButton(PropertiesButtonListener listener, boolean matchParent) {
        this.listener = listener;
        this.matchParent = matchParent;
    }

    @MethodArgs(args = {"listener"})
    public PropertiesButton(PropertiesButtonListener listener) {
        this(listener, true);
    }

    public void click() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    public boolean isMatchParent() {
        return matchParent;
    }

    /**
     * Buttons hold code, not data: they are not saved, and an empty slot stays empty.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return new ClassInspectorEntry(new SlotClassInterface(PropertiesButton.class) {
            @Override
            protected InsEntry inflate(Context context, String name, final Slot slot) {
                // Reads slot.get() without require, and a null value is handled just below.
                final PropertiesButton button = (PropertiesButton) slot.get();
                // With no button in the slot, a plain named entry is built through the constructor
                // that takes a name and a number.
                if (button == null) {
                    return new InsEntry(name, 12);
                }
                return new InsEntry(new ButtonViewCallBack() {
                    @Override
                    public void set(View view) {
                        // The view passed in is not used; any press simply runs the listener.
                        button.click();
                    }
                }, name, button.matchParent ? InsEntry.Type.ButtonMatchParent : InsEntry.Type.Button);
            }

            @Override
            public boolean isRestorable() {
                return false;
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                return null;
            }

            @Override
            public Object restore(Variable val, UserPointer userPointer) {
                return null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                return null;
            }
        });
    }
}
