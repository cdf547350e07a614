/*
 * Imports an FBX model on a background thread. The file is opened as a stream, loaded into a jME
 * Spatial by the shared asset manager, turned into a GameObject tree by importSpatial, and saved
 * as JSON into a .meta folder derived from the file path. One snackbar message reports progress:
 * every failure path rewrites its text and duration and refreshes it, while success removes it.
 * When copyToWorld is set, the new tree is also queued for instantiation in the loaded world.
 */
package org.ValreRix.ModelImporter;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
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
import com.jme3.asset.ModelKey;
import com.jme3.scene.Spatial;
import com.jme3.system.android.JmeAndroidSystem;

import java.io.InputStream;

public class FBX extends SuperJMEImporter{

    public static void importFile(final String file, final Context context, final boolean copyToWorld){
        // NO_AUTO_CANCEL keeps the message up for the whole import, until the code below removes
        // it or gives it a timed duration.
        final SnackMessage sm = new SnackMessage("Importing FBX Model, please wait", "ValreRix - FBX Import",
                R.drawable.walk, R.color.snackbar_green, SnackMessage.Time.NO_AUTO_CANCEL);
        SnackCore.addMessage(sm);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The asset system is given the main root view before any loading happens on
                    // this thread.
                    JmeAndroidSystem.setView(Main.pageToMainListener.getRootView());
                    String folder = StringUtils.removeExtension(file) + ".meta/";
                    String goTitle = StringUtils.getFileName(file, true);

                    // This absolute path only names the ModelKey; the bytes are read from the
                    // stream opened just below.
                    String fileName = ProjectController.getLoadedProjectLocation(context) + "/" + file;

                    InputStream is = Core.classExporter.getInputStream(file, context);
                    ModelKey mk = new ModelKey(fileName);

                    Spatial model = null;
                    try{
                        model = JMEStatics.getAssetManager().loadAssetFromStream(mk, is);

                    }catch(Exception e){
                        OnTheFlyCatcher.catchAndUpload(e.getCause(), "FBX import", context);
                        System.out.println("FBX import error");
                        e.printStackTrace();
                        try {
                            sm.tittle = e.getCause().getMessage();
                        }catch(Exception e2){
                            e2.printStackTrace();
                            sm.tittle = "Unknown error";
                        }
                        sm.time = SnackMessage.Time.LONG;
                        SnackCore.refreshMessage(sm);
                        return;
                    }catch(Error e){
                        OnTheFlyCatcher.catchAndUpload(e.getCause(), "FBX import", context);
                        e.printStackTrace();
                        try {
                            sm.tittle = e.getCause().getMessage();
                        }catch(Exception e2){
                            e2.printStackTrace();
                            sm.tittle = "Unknown error";
                        }
                        sm.time = SnackMessage.Time.LONG;
                        SnackCore.refreshMessage(sm);
                        return;
                    }

                    if (model == null) {
                        sm.tittle = "Something went wrong";
                        sm.time = SnackMessage.Time.MEDIUM;
                        SnackCore.refreshMessage(sm);
                        return;
                    }

                    GameObject go = new GameObject("Root");
                    // Default options apply here: separate by object, extract all files, scale 1.
                    importSpatial(new JMEImportOptions(), model, go, folder, context);

                    // The serialized tree is written into the .meta folder under the file name
                    // plus ".go".
                    Core.classExporter.exportJson(folder, goTitle+".go", go.serialize().toString(), context);
                    if(copyToWorld)WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(go, null));

                    // A failure to remove the message is only logged, because the import has
                    // already succeeded by this point.
                    try {
                        SnackCore.removeMessage(sm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }catch(OutOfMemoryError e){
                    OnTheFlyCatcher.catchAndUpload(e, "FBX import", context);
                    e.printStackTrace();
                    sm.tittle = "Failed to allocate enough ram memory to convert object =[";
                    sm.time = SnackMessage.Time.SHORT;
                    SnackCore.refreshMessage(sm);
                }catch(Exception e){
                    OnTheFlyCatcher.catchAndUpload(e, "FBX import", context);
                    e.printStackTrace();
                    sm.tittle = "Something went wrong, we'll analyze the problem, don't worry";
                    sm.time = SnackMessage.Time.SHORT;
                    SnackCore.refreshMessage(sm);
                }catch(Error e){
                    OnTheFlyCatcher.catchAndUpload(e, "FBX import", context);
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
