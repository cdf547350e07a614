package com.valrerix.enginestable.Core.Components.EventListeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Topbar.EditorTopBar;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Webview.WebviewAct;
import com.valrerix.enginestable.Core.Components.Editor.InspectorConfig;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.Device;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import java.io.File;

/**
 * Editor-wide events: selecting an object, saving, opening links and sharing files. core2AE is
 * set while the animation editor is open.
 */
public class EventListeners {

    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    public Core2AE core2AE;

    /**
     * Selects the object in the editor (null clears the selection) and shows it in the inspector.
     */
    public void selectGameObject(GameObject gameObject) {
        if (Core.editor.inspectorConfig.selectedGameObject != gameObject) {
            swapTopbarElements(Core.editor.inspectorConfig.selectedGameObject, gameObject);
        }
        Core.editor.inspectorConfig.selectedGameObject = gameObject;
        Core.editor.inspectorConfig.setSelectedType(gameObject == null ? InspectorConfig.Type.Empty : InspectorConfig.Type.GameObjct);
        if (gameObject == null) {
            Inspector.unselect();
        } else {
            Inspector.select(gameObject);
        }
    }

    /**
     * The components of the selected object show their own tools in the editor's top bar (HPOP's
     * brushes) until it is unselected.
     */
    private static void swapTopbarElements(final GameObject old, final GameObject selected) {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (EditorTopBar.staticCalls == null) return;
                Context context = Main.getContext();
                for (int i = 0; old != null && i < old.componentCount(); i++) old.componentAt(i).deflateTopbarElements(context);
                for (int i = 0; selected != null && i < selected.componentCount(); i++) selected.componentAt(i).inflateTopbarElements(context);
            }
        });
    }

    /**
     * Saves the loaded world, the project's game settings and every animation edited in the
     * timeline on a background thread, then calls the listener on the UI thread. With no world
     * loaded there is nothing to save: it succeeds.
     */
    public void requestSave(final Activity activity, final SaveListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = true;
                World world = WorldController.loadedWorld;
                if (world != null) {
                    saved = saveWorld(world, activity);
                    if (saved) {
                        Engine.getGameSettings(activity).requestSave();
                    }
                }
                // Every animation edited in the editor goes back to its .anim file.
                for (Animation animation : AnimationTimeLine.editedAnimations.values()) {
                    saved = Core.classExporter.exportJson(animation.file, animation.toJson(), activity) && saved;
                }
                final boolean success = saved;
                if (listener == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) listener.onSuccess(activity);
                        else listener.onError(activity);
                    }
                });
            }
        });
        thread.setName("Save");
        thread.start();
    }

    /**
     * Writes the world to its file (folder and fileName inside the loaded project).
     */
    public boolean saveWorld(World world, Context context) {
        if (world == null || world.fileName == null) return false;
        String folder = world.folder != null ? world.folder : "/";
        String path = folder + (folder.endsWith("/") ? "" : "/") + world.fileName;
        try {
            return Core.classExporter.exportJson(path, world.serialize(context), context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the page inside the app.
     */
    public void openUrl(String url, Context context) {
        Intent intent = new Intent(context, WebviewAct.class);
        intent.putExtra("URL", url);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the page in the device's browser.
     */
    public void openUrlExternal(String url, Context context) {
        Device.openURL(url, context);
    }

    /**
     * Offers the file to other apps through the share sheet, titled appName.
     */
    public void shareFile(Context context, File file, String appName, String extension) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/" + extension);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, appName);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
