/*
 * Static script-facing access to the engine game controller: quit forwards to Core.gameController,
 * and getState maps the engine's flags to a three-value State.
 */
package JAVARuntime;

import com.valrerix.enginestable.Core.Core;

@ClassCategory(cat = "Platform")
public class GameController {

    private GameController(){
    }

    public static void quit(){
        Core.gameController.quit();
    }

    public static State getState(){
        // Running is checked before paused, and anything that is neither is reported as Stopped.
        if(com.valrerix.enginestable.Core.Components.GameController.GameController.isRunningExcludePaused()){
            return State.Running;
        }else if(com.valrerix.enginestable.Core.Components.GameController.GameController.isPaused()){
            return State.Paused;
        }else {
            return State.Stopped;
        }
    }

    public enum State{
        Stopped, Paused, Running
    }
}
