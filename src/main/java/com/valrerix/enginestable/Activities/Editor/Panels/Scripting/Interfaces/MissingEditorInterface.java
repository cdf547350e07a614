package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * Shown when a file is sent to the Scripting panel and none of its editors supports it.
 */
public class MissingEditorInterface extends WelcomeInterface {

    @Override
    protected String messageFor(PFile file) {
        return new MLString("There is no editor for " + file.getPath() + ".", "Não há editor para " + file.getPath() + ".").toString();
    }

    @Override
    public boolean matchState(Scripting.State state) {
        return state == Scripting.State.MissingEditor;
    }
}
