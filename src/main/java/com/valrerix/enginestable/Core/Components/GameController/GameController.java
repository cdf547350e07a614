package com.valrerix.enginestable.Core.Components.GameController;

import android.app.Activity;
import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.EventListeners.SaveListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays, pauses and stops the game inside the editor. Play saves the world first, so stop can
 * reload it as it was before the game changed it. scheduleGameRunning is true while play or stop
 * is on its way.
 */
public class GameController {

    public static volatile boolean gameRunning = false;
    public static volatile boolean paused = false;
    public static volatile boolean scheduleGameRunning = false;

    private final List<GameControllerListener> listeners = new ArrayList<>();

    public static boolean isRunning() {
        return gameRunning;
    }

    public static boolean isRunningExcludePaused() {
        return gameRunning && !paused;
    }

    public static boolean isPaused() {
        return gameRunning && paused;
    }

    public static boolean isStopped() {
        return !gameRunning;
    }

    public void registerListener(GameControllerListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private enum Event {Play, Pause, Unpause, Stop}

    /**
     * Calls every listener; one whose owner is gone (false) is dropped.
     */
    private void dispatch(Event event) {
        List<GameControllerListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (GameControllerListener listener : copy) {
            boolean alive;
            switch (event) {
                case Play:
                    alive = listener.callPlay();
                    break;
                case Pause:
                    alive = listener.callPause();
                    break;
                case Unpause:
                    alive = listener.callUnpause();
                    break;
                default:
                    alive = listener.callStop();
            }
            if (!alive) {
                synchronized (listeners) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Saves the world, then runs the game. Nothing happens while a game runs or is on its way, or
     * when no world is loaded.
     */
    public void startGame(Activity activity) {
        if (gameRunning || scheduleGameRunning) return;
        if (WorldController.loadedWorld == null) return;
        scheduleGameRunning = true;
        Core.eventListeners.requestSave(activity, new SaveListener() {
            @Override
            public void onSuccess(Activity activity) {
                paused = false;
                gameRunning = true;
                scheduleGameRunning = false;
                dispatch(Event.Play);
            }

            @Override
            public void onError(Activity activity) {
                scheduleGameRunning = false;
            }
        });
    }

    public void pauseGame(Context context) {
        if (!gameRunning || paused) return;
        paused = true;
        dispatch(Event.Pause);
    }

    public void unPauseGame(Context context) {
        if (!gameRunning || !paused) return;
        paused = false;
        dispatch(Event.Unpause);
    }

    /**
     * Ends the game and reloads the world from the file saved when it started.
     */
    public void stopGame(Context context) {
        if (!gameRunning) return;
        gameRunning = false;
        paused = false;
        dispatch(Event.Stop);

        World world = WorldController.loadedWorld;
        if (world != null && world.fileName != null) {
            String folder = world.folder != null ? world.folder : "/";
            ProjectController.loadWorld(folder + (folder.endsWith("/") ? "" : "/") + world.fileName, context);
        }
    }

    /**
     * Asked by the game's own scripts: stops it on the UI thread.
     */
    public void quit() {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                stopGame(Main.getContext());
            }
        });
    }
}
