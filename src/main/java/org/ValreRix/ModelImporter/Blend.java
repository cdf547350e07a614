/*
 * Imports a blend model on a background thread. The file is streamed through Core.classExporter
 * and loaded by the shared jME asset manager with a BlenderKey. The resulting Spatial goes to
 * importSpatial with a new "Root" GameObject, using options copied from the static options. That
 * tree is then serialized to a .go file in the model's meta folder. A snackbar message stays up
 * throughout and is removed on success or rewritten with the failure.
 */
package org.ValreRix.ModelImporter;

import android.content.Context;

import com.jme3.asset.BlenderKey;
import com.jme3.scene.Spatial;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

import org.ValreRix.ModelImporter.Blender.BlendExtractMethodClass;

import java.io.InputStream;

/**
 * Imports a Blender file like FBX does: jME loads it (BlenderKey), SuperJMEImporter writes its
 * meshes, materials and a prefab to "<file>.meta/", and the prefab can be added to the world.
 */
public class Blend extends SuperJMEImporter {

    /**
     * The last options used; they start at their defaults.
     */
    public static final BlendExtractMethodClass options = new BlendExtractMethodClass();

    /**
     * Returns at once and does all work on the new thread. When copyToWorld is set, the root
     * object is also queued on the loaded world's toInstantiate list.
     */
    public static void importFile(final String file, final Context context, final boolean copyToWorld) {
        // NO_AUTO_CANCEL keeps the message up, so each exit path below must either remove sm or
        // give it a time and refresh it.
        final SnackMessage sm = new SnackMessage("Importing Blender Model, please wait", "ValreRix - Blender Import",
                R.drawable.walk, R.color.snackbar_green, SnackMessage.Time.NO_AUTO_CANCEL);
        SnackCore.addMessage(sm);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The folder is StringUtils.removeExtension(file) plus ".meta/", and goTitle
                    // names the .go file. The BlenderKey gets the path under the loaded project,
                    // while the stream is opened from file itself.
                    String folder = StringUtils.removeExtension(file) + ".meta/";
                    String goTitle = StringUtils.getFileName(file, true);
                    String fileName = ProjectController.getLoadedProjectLocation(context) + "/" + file;

                    Spatial model;
                    // Load failures have their own handler, so the user sees the loader's message,
                    // or "Unknown error" when it has none. Catching Error as well covers loaders
                    // that fail with an Error.
                    try (InputStream is = Core.classExporter.getInputStream(file, context)) {
                        model = JMEStatics.getAssetManager().loadAssetFromStream(new BlenderKey(fileName), is);
                    } catch (Exception | Error e) {
                        OnTheFlyCatcher.catchAndUpload(e, "Blender import", context);
                        e.printStackTrace();
                        sm.tittle = e.getMessage() != null ? e.getMessage() : "Unknown error";
                        sm.time = SnackMessage.Time.LONG;
                        SnackCore.refreshMessage(sm);
                        return;
                    }

                    // A load that returns no Spatial ends with a generic message and writes
                    // nothing.
                    if (model == null) {
                        sm.tittle = "Something went wrong";
                        sm.time = SnackMessage.Time.MEDIUM;
                        SnackCore.refreshMessage(sm);
                        return;
                    }

                    // The enums are mapped by constant name. Each constant in options needs a
                    // constant of the same name in JMEImportOptions, or valueOf throws
                    // IllegalArgumentException, which reaches the outer handler.
                    JMEImportOptions importOptions = new JMEImportOptions(
                            JMEImportOptions.ExtractFiles.valueOf(options.extractFiles.name()),
                            JMEImportOptions.SeparateBy.valueOf(options.separateBy.name()),
                            options.lastScale);

                    GameObject go = new GameObject("Root");
                    importSpatial(importOptions, model, go, folder, context);

                    // The prefab is written only after importSpatial has filled the tree, so the
                    // serialized form holds the whole hierarchy.
                    Core.classExporter.exportJson(folder, goTitle + ".go", go.serialize().toString(), context);
                    if (copyToWorld) WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(go, null));

                    SnackCore.removeMessage(sm);
                } catch (OutOfMemoryError e) {
                    OnTheFlyCatcher.catchAndUpload(e, "Blender import", context);
                    sm.tittle = "Failed to allocate enough ram memory to convert object =[";
                    sm.time = SnackMessage.Time.SHORT;
                    SnackCore.refreshMessage(sm);
                } catch (Exception | Error e) {
                    OnTheFlyCatcher.catchAndUpload(e, "Blender import", context);
                    e.printStackTrace();
                    sm.tittle = "Something went wrong, we'll analyze the problem, don't worry";
                    sm.time = SnackMessage.Time.SHORT;
                    SnackCore.refreshMessage(sm);
                }
            }
        });
        t.start();
    }
}
