/*
 * Imports a Collada model into the open project, either after an options popup or directly from a
 * prepared DaeImportOptions. The direct overload runs on a background thread: it scans the file
 * once for image names and again for the full ColladaLoader result. For each loaded object it
 * builds a GameObject, writes vertex and material files into a ".meta" folder derived from the
 * model path, attaches a bone hierarchy and renderer, and converts any per-object animation. The
 * objects are then grouped, optionally saved as a ".go" file and queued for the loaded world, and
 * a file-level animation is exported last. The static extractMethodClass carries the last chosen
 * options from one popup to the next.
 */
package org.ValreRix.ModelImporter.DAE;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.PopupWindow;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.AnimationEntry;
import com.valrerix.enginestable.Engines.Engine.Animation.FrameEntry;
import com.valrerix.enginestable.Engines.Engine.Animation.Keyframe;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.AbsListener;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexData;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexSerializer;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;
import com.jme3.math.Matrix4f;
import com.jme3.math.Transform;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.andresoviedo.android_3d_model_engine.animation.JointTransform;
import org.andresoviedo.android_3d_model_engine.animation.KeyFrame;
import org.andresoviedo.android_3d_model_engine.model.AnimatedModel;
import org.andresoviedo.android_3d_model_engine.model.Element;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.LoadListener;
import org.andresoviedo.android_3d_model_engine.services.collada.ColladaLoader;
import org.andresoviedo.android_3d_model_engine.services.collada.ModelLoaderResult;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.JointData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;

/**
 * Every member is static, so imports share no per-call state except extractMethodClass and the
 * lists built inside one import run.
 */
public class DAE {
    private static final String TAG = "DAE";
    /**
     * Remembered options shared by all imports: onShow pre-fills the popup from lastScale and the
     * three animation flags, the Done handler writes them back, and the inspector entries built in
     * setExtras edit the object directly, including extractFiles.
     */
    private static DAEExtractMethodClass extractMethodClass = new DAEExtractMethodClass();

    /**
     * Shows the options popup; nothing is imported until Done is pressed, and Cancel only
     * dismisses it. addGameobjectToWorld is passed unchanged to the worker overload.
     */
    public static void importFile(String file, Activity activity, boolean addGameobjectToWorld) {
        PopupWindow popupWindow = new PopupWindow(R.layout.dae_import_options, activity);
        popupWindow.setListener(new Listener() {
            @Override
            public void onError(String error, Throwable throwable) {

            }

            @Override
            public void onShow(View view, Context context) {
                TextInputEditText vertexScale = view.findViewById(R.id.vertexScale);
                // The previous scale is shown as text, so accepting the popup unchanged reuses it.
                vertexScale.setText("" + extractMethodClass.lastScale);
                CheckBox checkPosition = view.findViewById(R.id.enablePosition);
                CheckBox checkRotation = view.findViewById(R.id.enableRotation);
                CheckBox checkScale = view.findViewById(R.id.enableScale);

                checkPosition.setChecked(extractMethodClass.lastAnimPos);
                checkRotation.setChecked(extractMethodClass.lastAnimRot);
                checkScale.setChecked(extractMethodClass.lastAnimSca);


                Button done = view.findViewById(R.id.done);
                Button cancel = view.findViewById(R.id.cancel);

                LinearLayout extras = view.findViewById(R.id.extras);
                // The extras layout is filled with inspector rows generated from
                // extractMethodClass, which is where the extract-files choice is edited.
                setExtras(extras);

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The popup is dismissed first; the values are then read from the views
                        // captured above.
                        popupWindow.dismiss();

                        String stringScale = vertexScale.getText().toString();
                        // The text is parsed through Mathf.stringToFloat with 1 as the second
                        // argument, and the result is passed through Mathf.clampMin with 0.000001.
                        float scale = Mathf.clampMin(0.000001f, Mathf.stringToFloat(stringScale,1));

                        // Storing the chosen values here makes the next popup open with them.
                        extractMethodClass.lastScale = scale;
                        extractMethodClass.lastAnimPos = checkPosition.isChecked();
                        extractMethodClass.lastAnimRot = checkRotation.isChecked();
                        extractMethodClass.lastAnimSca = checkScale.isChecked();

                        DaeImportOptions.ExtractFiles extractFiles = DaeImportOptions.ExtractFiles.All;

                        // The choice is copied across enum types by string form, so
                        // extractMethodClass.extractFiles must print as the exact name of a
                        // DaeImportOptions.ExtractFiles constant; otherwise valueOf throws
                        // IllegalArgumentException inside this click handler. The All assigned
                        // above is always replaced.
                        String name = extractMethodClass.extractFiles.toString();

                        extractFiles = DaeImportOptions.ExtractFiles.valueOf(name);

                        DaeImportOptions importOptions = new DaeImportOptions(extractFiles,scale,checkPosition.isChecked(),checkRotation.isChecked(),checkScale.isChecked());

                        // The worker overload returns at once and does the import on its own
                        // thread.
                        DAE.importFile(importOptions,file,activity,addGameobjectToWorld);
                    }
                });


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();

                    }
                });
            }

            // Rebuilds the inspector rows. Removing all views first keeps a refresh from stacking
            // a second copy of every row, and the refreshInspector callback calls back here so
            // edits that change the inspector redraw it.
            private void setExtras(LinearLayout extras) {
                extras.removeAllViews();

                List<InsEntry> insEntryList = new LinkedList<>();
                insEntryList.addAll(ClassInspector.getInspector(DAEExtractMethodClass.class, extractMethodClass, activity, new AbsListener() {
                    @Override
                    public void refreshInspector() {
                        setExtras(extras);
                    }
                }));
                popupWindow.showEntries(insEntryList, extras);
            }

            @Override
            public void onDismiss() {

            }
        });

        popupWindow.show();
    }

    /**
     * Performs the import with fixed options and no popup, so it can be called directly. All
     * loading and file writing happens on a new JAVARuntime thread; only the final toast is posted
     * back to the engine.
     */
    public static void importFile(DaeImportOptions importOptions, String file, Activity activity, boolean addGameobjectToWorld) {
        Context context = activity;

        // The snackbar does not auto-cancel: its title is updated with loader progress, and it is
        // either removed on success or switched to SHORT with an error title on failure.
        SnackMessage snackMessage = new SnackMessage("Importing DAE Model, please wait", "ValreRix - DAE Import", R.drawable.walk, R.color.snackbar_green, SnackMessage.Time.NO_AUTO_CANCEL);
        SnackCore.addMessage(snackMessage);

        new JAVARuntime.Thread(new JAVARuntime.Runnable() {
            @Override
            public void run() {

                try {
                    // The file is opened twice because the image scan reads from the stream before
                    // the full load. A failed scan is ignored and leaves images null, which makes
                    // setMaterialTextures do nothing.
                    InputStream stream = Core.classExporter.getInputStream(file, context);
                    List<String> images = null;
                    try {
                        images = ColladaLoader.getImages(stream);
                    } catch (Exception ignored) {
                    }


                    try {
                        // The first stream is closed before reopening, and close failures,
                        // including Errors, are swallowed so they cannot abort the import.
                        stream.close();
                    } catch (Exception | Error ignored) {
                    }
                    stream = null;

                    stream = Core.classExporter.getInputStream(file, context);

                    ModelLoaderResult result;
                    try {
                    // Only onProgress does anything; each progress title replaces the snackbar
                    // title so the user sees which loading stage is running.
                    result = ColladaLoader.load(stream, new LoadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(String tittle) {
                            snackMessage.tittle = tittle;
                            SnackCore.refreshMessage(snackMessage);
                        }

                        @Override
                        public void onLoad(Object3DData objects) {

                        }

                        @Override
                        public void onLoadComplete() {

                        }

                        @Override
                        public void onLoadError(Exception ex) {

                        }
                    });
                    } finally {
                    // The finally block closes the second stream even when load throws; that
                    // exception still reaches the outer catch.
                    try {
                        stream.close();
                    } catch (Exception | Error ignored) {
                    }
                    }
                    stream = null;

                    // A null result ends the import with a short error message, and no meta folder
                    // or files are created.
                    if (result == null) {
                        snackMessage.tittle = "Something went wrong";
                        snackMessage.time = SnackMessage.Time.SHORT;
                        SnackCore.refreshMessage(snackMessage);
                        return;
                    }

                    //EXTRACTING ARMATURE STUFF
                    String metaFolder = StringUtils.removeExtension(file) + ".meta/";
                    // The meta folder is resolved against the loaded project's location and
                    // created if missing, so later file exports into it have a directory.
                    File meta = new File(ProjectController.getLoadedProjectLocation(context) + "/" + metaFolder);
                    if (!meta.exists())
                        meta.mkdirs();

                    // A fallback skeleton is chosen: the first entry, in the map's iteration
                    // order, that has a non-empty name and a non-null value. generateSkeleton uses
                    // it for objects whose mesh id has no skeleton of its own.
                    SkeletonData skeletonData = null;
                    if (result.skeletons != null && !result.skeletons.isEmpty()) {
                        for (Map.Entry<String, SkeletonData> entry : result.skeletons.entrySet()) {
                            String name = entry.getKey();
                            if (name != null && !name.isEmpty()) {
                                skeletonData = entry.getValue();
                                if (skeletonData != null) {
                                    break;
                                }
                            }
                        }
                    }

                    if (result.object3DDataList != null && !result.object3DDataList.isEmpty()) {
                        // index starts at -1 so the first object sees 0; it is used only to suffix
                        // names of unnamed objects.
                        int index = -1;
                        List<GameObject> rootObjects = new LinkedList<>();
                        List<Material> materialList = new LinkedList<>();
                        for (Object3DData object3DData : result.object3DDataList) {
                            index++;
                            GameObject rootObject;

                            String objName = object3DData.getName();
                            if (objName != null) {
                                // Only the last path segment of the loader's name is kept, so
                                // "parts/arm/Body" becomes "Body".
                                objName = new File(objName).getName();
                            }
                            // Unnamed objects take the model's file name; every unnamed object
                            // after the first gets its index appended, so an unnamed third object
                            // gets the suffix 2.
                            if (objName == null || objName.isEmpty()) {
                                if (index > 0)
                                    objName = StringUtils.getFileName(file, true) + index;
                                else
                                    objName = StringUtils.getFileName(file, true);
                            }

                            rootObject = new GameObject(objName);

                            String materialPath = null;
                            String vertexPath = null;

                            VertexData vertexData = null;

                            //Things to do if the model has a mesh
                            if (object3DData.getMeshData() != null) {
                                MeshData meshData = object3DData.getMeshData();

                                vertexData = new VertexData();

                                // Each buffer is converted in its own try block, so one failed
                                // conversion leaves the other arrays set and the import continues.
                                try {
                                    vertexData.setVERTICES_ARRAY(Mathf.toArray(meshData.getVertexBuffer()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    float[] x = Mathf.toArray(meshData.getTextureBuffer(), false, true);
                                    vertexData.setTEX_COORD_ARRAY(x);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    vertexData.setNORMALS_ARRAY(Mathf.toArray(meshData.getNormalsBuffer()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //INDICES
                                List<Integer> indices = new LinkedList<>();
                                // The indices of all elements are concatenated into one array in
                                // element order, so the mesh is rendered as one index list without
                                // per-element boundaries.
                                for (Element element : meshData.getElements()) {
                                    indices.addAll(element.getIndices());
                                }
                                vertexData.setIndices(Mathf.toArrayInt(indices));

                                // Bind-shape matrix, joint indices and weights are copied
                                // unchanged; a SkinnedModelRenderer chosen below depends on them.
                                vertexData.setBindShapeMatrix(meshData.getBindShapeMatrix());
                                vertexData.setJointsArray(meshData.getJointsArray());
                                vertexData.setWeightsArray(meshData.getWeightsArray());

                                // Normals and the bounding volume are generated from the unscaled
                                // positions, and the import scale is applied last.
                                vertexData.generateNormals();
                                vertexData.regenerateBounding();
                                vertexData.scale(importOptions.scale);

                                // The vertex path is set even when the extract choice skips
                                // writing the file, so the renderer below may point at a file this
                                // run does not create.
                                vertexPath = metaFolder + "/" + objName + ".vertex";
                                if (importOptions.extractFiles == DaeImportOptions.ExtractFiles.All || importOptions.extractFiles == DaeImportOptions.ExtractFiles.OnlyVertexFiles || importOptions.extractFiles == DaeImportOptions.ExtractFiles.VertexAndObjects) {
                                    VertexSerializer.serializeToFile(VertexSerializer.prepareProjectFile(vertexPath), vertexData.toVertex());
                                }

                                // Each mesh starts with its own material file path, and its
                                // textures are guessed from the image names the scan found.
                                materialPath = metaFolder + "/" + objName + ".mat";
                                Material currentMaterial = new Material();
                                currentMaterial.file = materialPath;
                                currentMaterial.updateShader();
                                setMaterialTextures(file, images, currentMaterial, false);

                                // Materials are deduplicated within this import: if an earlier
                                // object's material is identical, that object's file path is
                                // reused and no new material file is written.
                                String materialExists = materialExists(currentMaterial, materialList);

                                if (materialExists == null) {
                                    materialList.add(currentMaterial);

                                    // Only a newly seen material is exported, and only when the
                                    // choice is All or OnlyMaterials.
                                    if (importOptions.extractFiles == DaeImportOptions.ExtractFiles.All || importOptions.extractFiles == DaeImportOptions.ExtractFiles.OnlyMaterials) {
                                        Core.classExporter.exportJson(materialPath, currentMaterial.serializeToString(context), context, false);
                                    }
                                } else {
                                    materialPath = materialExists;
                                }


                            }

                            //SKINNING STUFF

                            SkinResult skinResult = generateSkeleton(result, object3DData, rootObject, skeletonData);

                            //MESHES

                            if (vertexData != null) {
                                // isSkinned is true only when generateSkeleton built at least one
                                // bone; objects without a mesh still receive bones but no
                                // renderer.
                                if (skinResult.isSkinned) {
                                    SkinnedModelRenderer skinnedModelRenderer = new SkinnedModelRenderer(vertexPath, materialPath, skinResult.boneQuantity);
                                    rootObject.addComponent(skinnedModelRenderer);
                                } else {
                                    ModelRenderer modelRenderer = new ModelRenderer(vertexPath, materialPath);
                                    rootObject.addComponent(modelRenderer);
                                }
                            }

                            //Generate animations
                            generateAnimations(importOptions, result, object3DData, rootObject, skinResult, metaFolder, objName, context);


                            // Objects are collected in loader order; each already holds its
                            // renderer, bones and animation player.
                            rootObjects.add(rootObject);
                        }
                        // With several objects a new parent named after the model file wraps them
                        // all; with one, that object is used directly. The list is never empty
                        // here because the outer check requires at least one loaded object.
                        if (rootObjects.size() > 1) {
                            GameObject combined = new GameObject(StringUtils.getFileName(file, true));
                            for (GameObject children : rootObjects) {
                                combined.addChild(children);
                            }
                            if (importOptions.extractFiles == DaeImportOptions.ExtractFiles.All || importOptions.extractFiles == DaeImportOptions.ExtractFiles.VertexAndObjects) {
                                // The hierarchy is saved as "<name>.go" in the meta folder only
                                // when the choice is All or VertexAndObjects.
                                Core.classExporter.exportJson(metaFolder, combined.transform.name + ".go", combined.serialize().toString(), context);
                            }
                            if (addGameobjectToWorld) {
                                // The object is queued on the loaded world's toInstantiate list
                                // rather than added directly.
                                WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(combined, null));
                            }
                        } else {
                            GameObject combined = rootObjects.get(0);
                            if (importOptions.extractFiles == DaeImportOptions.ExtractFiles.All || importOptions.extractFiles == DaeImportOptions.ExtractFiles.VertexAndObjects) {
                                Core.classExporter.exportJson(metaFolder, combined.transform.name + ".go", combined.serialize().toString(), context);
                            }
                            if (addGameobjectToWorld) {
                                WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(combined, null));
                            }
                        }
                    }
                    // The file-level animation is converted separately from per-object ones and
                    // named after the model file; it is only exported, not attached to any object.
                    if (result.animationLoader != null) {
                        loadAnimation(importOptions, result.animationLoader.load(), metaFolder, StringUtils.getFileName(file, true), context);
                    } else {
                        Log.d(TAG, "Theres no global animation");
                    }

                    try {
                        // The toast is posted to the engine thread because this code runs on the
                        // import thread.
                        JAVARuntime.Thread.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, new MLString("If you have deformation problems, change model scale in DAE file configs", "Se vocÊ tiver problemas de deformação, mude a escala do modelo nas configs do DAE.").toString(), Toast.LENGTH_SHORT).show();
                            }
                        });

                        SnackCore.removeMessage(snackMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception ex) {

                    // Any Exception during the import is uploaded through OnTheFlyCatcher and
                    // turns the waiting snackbar into a short error message.
                    OnTheFlyCatcher.catchAndUpload(ex, "Dae import", context);

                    ex.printStackTrace();

                    snackMessage.tittle = "Something went wrong, we'll analyze the problem, don't worry";
                    snackMessage.time = SnackMessage.Time.SHORT;
                    SnackCore.refreshMessage(snackMessage);
                } catch (Error error) {

                    // Errors, such as an OutOfMemoryError on a very large model, are handled the
                    // same way so the snackbar never stays stuck waiting.
                    OnTheFlyCatcher.catchAndUpload(error, "Dae import", context);

                    error.printStackTrace();

                    snackMessage.tittle = "Something went wrong, we'll analyze the problem, don't worry";
                    snackMessage.time = SnackMessage.Time.SHORT;
                    SnackCore.refreshMessage(snackMessage);
                }
            }
        }).start();
    }

    /**
     * Returns the file path of the first material in the list that is identical to the given one
     * (identical is called with true), or null when none matches.
     */
    public static String materialExists(Material material, List<Material> materialList) {
        for (Material existing : materialList) {
            if (material.identical(existing, true))
                return existing.file;
        }
        return null;
    }


    /**
     * @param path String sended by the Load Dae process
     */
    public static void setMaterialTextures(String path, List<String> PathImages, Material currentMaterial, boolean second) {
        // Assigns textures by case-insensitive name matching: the first name containing "diffuse"
        // becomes "Texture" and the first containing "normal" becomes "NormalMap", each resolved
        // against the model's folder. On the first pass (second false), meeting a normal image
        // restarts the whole scan with second true and returns, so everything set on the first
        // pass is set again. For images ["arm_normal.png","arm_diffuse.png"], pass one sees the
        // normal map first, restarts, and pass two sets NormalMap, then Texture. A name containing
        // both words counts only as diffuse.
        if (PathImages != null) {
            try {

                int Albedo = 0,
                        Normal = 0;

                for (String s : PathImages) {

                    if (s.toLowerCase().contains("diffuse")) {
                        if (Albedo == 0) {
                            String path1 = StringUtils.getFileFolder(path) + "/" + s;


                            // String.replace changes every "//" in the path, so joining a folder
                            // that ends in "/" with an image name yields a single separator.
                            if (path1.contains("//")) {
                                path1 = path1.replace("//", "/");
                            }

                            currentMaterial.setTextureFile("Texture", path1);
                            Albedo = 1;
                        }
                    } else if (s.toLowerCase().contains("normal")) {
                        if (Normal == 0) {
                            if (!second) {
                                setMaterialTextures(path, PathImages, currentMaterial, true);
                                return;
                            } else {
                                String path1 = StringUtils.getFileFolder(path) + "/" + s;


                                if (path1.contains("//")) {
                                    path1 = path1.replace("//", "/");
                                }

                                currentMaterial.setTextureFile("NormalMap", path1);
                                Normal = 1;
                            }
                        }
                    }
                }

                // Without a diffuse match, the first image in the list becomes "Texture", whatever
                // its name; the break ends the loop after one item, and an empty list sets
                // nothing.
                if (Albedo == 0) {

                    for (String s : PathImages) {
                        currentMaterial.setTextureFile("Texture", StringUtils.getFileFolder(path) + "/" + s);
                        break;
                    }
                }


            } catch (
                    Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Converts the animation held by an AnimatedModel into the engine's format using the bones
     * that generateSkeleton created for this object, writes it as "<objName>.anim", and attaches
     * an AnimationPlayer that refers to that file. Objects of any other type get nothing.
     */
    public static void generateAnimations(DaeImportOptions importOptions, ModelLoaderResult result, Object3DData object3DData, GameObject rootObject, SkinResult skinResult, String metaFolder, String objName, Context context) {
        if (object3DData instanceof AnimatedModel) {

            AnimatedModel animatedModel = (AnimatedModel) object3DData;

            //Animation as read by the Collada loader
            org.andresoviedo.android_3d_model_engine.animation.Animation animation = animatedModel.getAnimation();


            Animation animation1 = new Animation();

            if (animation != null) {
                KeyFrame[] keyFrames = animation.getKeyFrames();

                // Each loader keyframe becomes one engine Keyframe whose index is the current
                // frame count, so indices run 0, 1, 2 in loader order.
                for (int frameIndex = 0; frameIndex < keyFrames.length; frameIndex++) {
                    KeyFrame frame = keyFrames[frameIndex];

                    Keyframe keyframe = new Keyframe(animation1.frames.size());
                    animation1.frames.add(keyframe);

                    // Every joint gets one entry per keyframe, keyed by its bone object's
                    // DUPLICABLE_GUID, which generateBoneJoint set to the shortened bone name.
                    // Poses are looked up by the joint's unmodified id, because the loader's pose
                    // map uses the original ids.
                    for (SkinJoint skinJoint : skinResult.joints) {
                        JointTransform transform = frame.pose.get(skinJoint.tempDAEImporter_unmodifiedID);

                        if (transform != null) {
                            FrameEntry frameEntry = new FrameEntry(skinJoint.gameObject.getGuid().DUPLICABLE_GUID);
                            keyframe.entryList.add(frameEntry);

                            // The joint matrix is split into translation, rotation and scale, and
                            // each part is stored only when its import flag is on.
                            Matrix4f matrix4f = new Matrix4f(transform.getMatrix());

                            if (importOptions.animPositions)
                                frameEntry.storePosition(new Vector3(matrix4f.toTranslationVector()));
                            if (importOptions.animRotations)
                                frameEntry.storeRotation(new Quaternion(matrix4f.toRotationQuat()));
                            if (importOptions.animScales)
                                frameEntry.storeScale(new Vector3(matrix4f.toScaleVector()));
                        } else {
                            // A joint with no pose in this frame still gets an empty entry,
                            // keeping one entry per joint in every keyframe.
                            FrameEntry frameEntry = new FrameEntry(skinJoint.gameObject.getGuid().DUPLICABLE_GUID);
                            keyframe.entryList.add(frameEntry);
                        }


                    }
                }

                animation1.generateProperties();

                animation1.getLength();

                String animationPath = metaFolder + "/" + objName + ".anim";

                // The file is written only for All or OnlyAnimationFiles, but the player below is
                // added either way and refers to the same path.
                if (importOptions.extractFiles == DaeImportOptions.ExtractFiles.All || importOptions.extractFiles == DaeImportOptions.ExtractFiles.OnlyAnimationFiles) {
                    Core.classExporter.exportJson(animationPath, animation1.toJson(), context);
                }

                // The player is given its object before being added, and one is added whenever the
                // loader returned an animation, even if the object has no bones.
                AnimationPlayer animationPlayer = new AnimationPlayer();
                animationPlayer.getEntriesList().add(new AnimationEntry(metaFolder + "/" + objName + ".anim"));
                animationPlayer.gameObject = rootObject;
                rootObject.addComponent(animationPlayer);


            }
        } else {
            System.out.println("Failed to detect animations");
        }
    }

    /**
     * Converts the model-wide animation. Entries are keyed by the bone name shortened with
     * determineBoneName, the same form generateBoneJoint uses for bone GUIDs. Joints with empty
     * names or no transform are skipped instead of getting empty entries, so keyframes can hold
     * different entry counts.
     */
    public static void loadAnimation(DaeImportOptions importOptions, org.andresoviedo.android_3d_model_engine.animation.Animation animationImport, String metaFolder, String objName, Context context) {
        Animation animation1 = new Animation();

        if (animationImport != null) {
            KeyFrame[] keyFrames = animationImport.getKeyFrames();

            for (int frameIndex = 0; frameIndex < keyFrames.length; frameIndex++) {
                KeyFrame frame = keyFrames[frameIndex];

                Keyframe keyframe = new Keyframe(animation1.frames.size());
                animation1.frames.add(keyframe);

                for (Map.Entry<String, JointTransform> j : frame.pose.entrySet()) {

                    String bone = j.getKey();
                    if (bone == null || bone.isEmpty()) continue;

                    JointTransform transform = j.getValue();
                    if (transform == null) continue;

                    bone = determineBoneName(bone);

                    FrameEntry frameEntry = new FrameEntry(new OHString(bone));
                    keyframe.entryList.add(frameEntry);

                    Matrix4f matrix4f = new Matrix4f(transform.getMatrix());

                    // Each transform component is stored only when enabled in the import options,
                    // matching generateAnimations.
                    if (importOptions.animPositions)
                        frameEntry.storePosition(new Vector3(matrix4f.toTranslationVector()));
                    if (importOptions.animRotations)
                        frameEntry.storeRotation(new Quaternion(matrix4f.toRotationQuat()));
                    if (importOptions.animScales)
                        frameEntry.storeScale(new Vector3(matrix4f.toScaleVector()));

                }
            }

            animation1.generateProperties();

            animation1.getLength();

            String animationPath = metaFolder + "/" + objName + ".anim";

            System.out.println("Loaded animation from Dae " + animationPath);

            // The animation exists only as this file; it is written only for All or
            // OnlyAnimationFiles.
            if (importOptions.extractFiles == DaeImportOptions.ExtractFiles.All || importOptions.extractFiles == DaeImportOptions.ExtractFiles.OnlyAnimationFiles) {
                Core.classExporter.exportJson(animationPath, animation1.toJson(), context);
            }
        } else {
            Log.d(TAG, "Failed to load global animation when its null ");
        }
    }

    /**
     * Builds the bones for one object under rootObject. The skeleton registered under the object's
     * mesh id is preferred; otherwise the fallback chosen in importFile is used. A fallback
     * skeleton is therefore built again under each object without a mesh-specific one. The result
     * is skinned only when at least one bone was made.
     */
    public static SkinResult generateSkeleton(ModelLoaderResult result, Object3DData object3DData, GameObject rootObject, SkeletonData fallBack) {


        SkinResult finalSkeleton = new SkinResult(0, false);

        MeshData meshData = object3DData.getMeshData();

        // Without mesh data or a skeleton map the lookup is skipped, and only the fallback can
        // supply bones.
        SkeletonData joinSkeleton = (meshData != null && result.skeletons != null) ? result.skeletons.get(meshData.getId()) : null;

        if (joinSkeleton != null) {

            SkinResult skinResult = generateBoneJoint(joinSkeleton.getHeadJoint(), rootObject, 0);
            finalSkeleton.boneQuantity += skinResult.boneQuantity;
            finalSkeleton.joints.addAll(skinResult.joints);
        } else if (fallBack != null) {
            SkinResult skinResult = generateBoneJoint(fallBack.getHeadJoint(), rootObject, 0);
            finalSkeleton.boneQuantity += skinResult.boneQuantity;
            finalSkeleton.joints.addAll(skinResult.joints);
        }

        if (finalSkeleton.boneQuantity > 0) {
            finalSkeleton.isSkinned = true;
        }

        return finalSkeleton;
    }


    /**
     * Recursively turns a joint tree into bone GameObjects under parentObject. Each call counts
     * itself as one bone and adds its children's counts, so a head joint with two leaf children
     * gives boneQuantity 3. Joints are collected children first and the parent last.
     */
    public static SkinResult generateBoneJoint(JointData jointData, GameObject parentObject, int position) {

        SkinResult skinResult = new SkinResult(1, false);

        String name = jointData.getName();

        String id = jointData.getId();

        // Bone names are shortened so the GUIDs below match the keys loadAnimation writes.
        name = determineBoneName(name);

        id = determineBoneName(id);

        GameObject currentBone = new GameObject(name);
        // The duplicable GUID is set to the shortened name; animation frame entries use it to find
        // this bone.
        currentBone.getGuid().setDUPLICABLE_GUID(name);

        Transform joinTansform = new Transform();

        // The bind-local matrix gives the bone's transform relative to its parent bone.
        joinTansform.fromTransformMatrix(new Matrix4f(jointData.bindLocalTransform));


        currentBone.transform.setFrom(joinTansform);

        // The SkinJoint keeps the loader's joint index and both bind matrices, which skinned
        // rendering relies on.
        SkinJoint skinJoint = new SkinJoint(jointData.getIndex(), jointData.bindLocalTransform, jointData.getInverseBindTransform());
        skinJoint.gameObject = currentBone;

        //Unmodified joint id, used to look up the joint's poses in the animation keyframes
        skinJoint.tempDAEImporter_unmodifiedID = jointData.getId();

        currentBone.addComponent(skinJoint);

        skinJoint.getEditor().setOpen(true);

        // Children are built before this bone is attached to its parent, so each subtree is
        // complete when attached.
        for (JointData j : jointData.children) {
            SkinResult skeleton = generateBoneJoint(j, currentBone, position + 1);
            skinResult.boneQuantity += skeleton.boneQuantity;
            skinResult.joints.addAll(skeleton.joints);
        }

        // The bone is added to the parent's children list directly.
        parentObject.getChildren().add(currentBone);

        skinResult.joints.add(skinJoint);

        return skinResult;
    }

    /**
     * Lowercases the name, removes every "mixamorig_" occurrence, then keeps only the text after
     * the last underscore. "mixamorig_LeftArm" becomes "leftarm", and "Armature_Spine_01" becomes
     * "01". A name with no underscore is returned lowercased, and a trailing underscore leaves an
     * empty string. A null name throws NullPointerException.
     */
    public static String determineBoneName(String name) {

        name = name.toLowerCase();

        if (name.contains("mixamorig_"))
            name = name.replace("mixamorig_", "");

        String finalName = name;

        if (name.contains("_")) {

            int lastIndex = name.lastIndexOf("_");

            finalName = finalName.substring(lastIndex + 1);
        }

        return finalName;
    }
}
