package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * Shown when the script asked for is no longer in the project (deleted or renamed).
 */
public class MissingJavaInterface extends WelcomeInterface {

    @Override
    protected String messageFor(PFile file) {
        return new MLString("The script " + file.getPath() + " was not found in the project.", "O script " + file.getPath() + " não foi encontrado no projeto.").toString();
    }

    @Override
    public boolean matchState(Scripting.State state) {
        return state == Scripting.State.MissingJava;
    }
}
