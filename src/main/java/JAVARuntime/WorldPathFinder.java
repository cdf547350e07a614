/*
 * Holds the navigation-mesh settings for a path finder, either supplied by the caller or
 * default-constructed.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.World.Settings.NavMeshSettings;

public class WorldPathFinder {

    @IgnoreAutoComplete
    public NavMeshSettings settings;

    @IgnoreAutoComplete
    public WorldPathFinder(NavMeshSettings settings){
        this.settings = settings;
    }

    public WorldPathFinder(){
        // Fresh default settings are used when none are supplied.
        settings = new NavMeshSettings();
    }
}
