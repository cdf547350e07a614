package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.ScriptingInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Every method here is a no-op or returns null or false, so a plain instance reports no interface,
 * no script and no supported files.
 */
public class ScriptingExtension {

    /**
     * Returns the scripting interface that communicates to the editor
     */
    @IgnoreAutoComplete
    public ScriptingInterface getScriptingInterface() {
        return null;
    }

    /**
     * Returns true if the extension has a script loaded
     */
    public boolean hasScript() {
        return false;
    }

    /**
     * Will be called when allocating the extension to a new component
     */
    public void init() {
    }

    /**
     * Will be called when the editor or component removes its reference to the extension
     */
    public void onClose() {
    }

    /**
     * Return False if the shell extension does not support the File
     */
    public boolean supportFile(File f) {
        return false;
    }

    /**
     * Replace the current loaded script with the provided script
     */
    public void replaceScript(File f) {
    }

    /**
     * Saves the current script, returns false if it was not saved
     */
    public boolean saveScript() {
        // Returns false here, so callers see the base extension as never having saved.
        return false;
    }

    /**
     * Opens the provided script in the default editor
     */
    public void openScript(File f) {
    }

    /**
     * Will be called when deattaching the extension reference from the provider
     */
    public void unload() {
    }

}
