package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

/**
 * Base of objects that the inspector shows as a card: it remembers whether the card is open
 * between inspector rebuilds. Not saved with the object.
 */
public class InspectorMemory {
    @Hide
    private transient InspectorEditor inspectorEditor;

    @IgnoreAutoComplete
    public InspectorEditor getInspectorEditor() {
        if (inspectorEditor == null) {
            inspectorEditor = new InspectorEditor(false);
        }
        return inspectorEditor;
    }
}
