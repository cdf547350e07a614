/*
 * Generates skin weights for a mesh from a joint hierarchy. askGenerate shows a popup whose
 * options come from the inspector for a static ArmatureGenerateClass; Done starts a background
 * thread. That thread collects SkinJoint components under rootJoint depth-first, numbers them,
 * computes their local, hierarchy and inverse matrices, then gives each vertex, moved by the skin
 * matrix, up to one, two or three nearest joints with distance-based weights. The results go to
 * the Vertex on the engine thread. Each step reads what the step before it wrote, so the order
 * inside generate must be kept.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.PopupWindow;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.AbsListener;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.R;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.LinkedList;
import java.util.List;

public class SkinGenerator {

    /**
     * Static, so the PreRig choice is shared by every generator and persists between popups.
     */
    private static ArmatureGenerateClass armatureGenerateClass = new ArmatureGenerateClass();
    private static Class extractClass = ArmatureGenerateClass.class;

    /**
     * Created by createBuffers with one Vector3 per vertex; null until the first generate run.
     */
    private Vector3Buffer weightsBuffer;
    /**
     * Holds up to three joint indexes per vertex in x, y and z; -1 marks an unused slot.
     */
    private Vector3Buffer jointsBuffer;

    /**
     * One scratch Matrix4 per thread, so the generator thread reuses a single instance for every
     * joint.
     */
    private static final ThreadLocal<Matrix4> matrix4Local = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private final Matrix4f vertexMatrix = new Matrix4f();
    /**
     * Joints in depth-first pre-order from rootJoint; a joint's position here becomes its index.
     */
    private List<SkinJoint> jointList = new LinkedList<>();
    private SkinnedModelRenderer skinnedModelRenderer;
    private final Vertex vertex;
    private GameObject rootJoint;


    public SkinGenerator(SkinnedModelRenderer skinnedModelRenderer, Vertex vertexConfigs, float[] skinMatrix, GameObject rootJoint) {
        this.skinnedModelRenderer = skinnedModelRenderer;
        this.vertex = vertexConfigs;
        // jME's Matrix4f.set(float[], boolean) reads a 16-element array, and false makes it
        // column-major.
        vertexMatrix.set(skinMatrix, false);

        this.rootJoint = rootJoint;
    }

    /**
     * Shows the options popup. Nothing is generated unless Done is pressed; Cancel only dismisses
     * it.
     */
    public void askGenerate(Activity activity) {
        PopupWindow popupWindow = new PopupWindow(R.layout.armature_generator_options, activity);
        popupWindow.setListener(new Listener() {
            @Override
            public void onShow(View view, Context context) {
                Button done = view.findViewById(R.id.done);
                Button cancel = view.findViewById(R.id.cancel);
                LinearLayout extras = (LinearLayout) view.findViewById(R.id.extras);

                setExtras(extras);


                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is dismissed before generate is called, and generate returns
                        // at once because the work runs on its own thread.
                        popupWindow.dismiss();
                        generate(activity);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
            }

            private void setExtras(LinearLayout extras) {
                // Old views are removed first, so each refresh rebuilds the entries instead of
                // appending duplicates.
                extras.removeAllViews();
                List<InsEntry> listOfComponentEntries = new LinkedList<>();
                // Edits go straight into the static armatureGenerateClass; refreshInspector calls
                // setExtras again to redraw the entries.
                listOfComponentEntries.addAll(ClassInspector.getInspector(extractClass, armatureGenerateClass, activity, new AbsListener() {
                    @Override
                    public void refreshInspector() {
                        setExtras(extras);
                    }
                }));

                popupWindow.showEntries(listOfComponentEntries, extras);
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onError(String s, Throwable throwable) {

            }
        });
        popupWindow.show();

    }

    /**
     * Runs the whole pipeline on a new thread, so the UI stays responsive, and then shows a toast
     * on the UI thread.
     */
    private void generate(Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a repeated run does not keep joints from the previous one.
                jointList.clear();
                loadJoints();
                calculateBonesIndexes();
                calculateBonesLocalMatrix();
                calculateBonesHierarchyMatrix();
                calculateBonesInverseMatrix();
                createBuffers();
                calculateSkin();
                clearBonesMatrix();
                apply();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setName("Armature generator");
        thread.start();
    }


    private void loadJoints() {
        loadJoints(rootJoint);
    }


    /**
     * Visits every descendant even when an object has no SkinJoint, so joints below plain objects
     * are still collected.
     */
    private void loadJoints(GameObject gameObject) {
        SkinJoint skinJoint = (SkinJoint) gameObject.findComponent(Component.Type.SkinJoint);
        if (skinJoint != null) {
            jointList.add(skinJoint);
        }

        for (int i = 0; i < gameObject.childrenCount(); i++) {
            loadJoints(gameObject.childAt(i));
        }
    }


    /**
     * Each joint's index equals its list position: for three joints found as root, child,
     * grandchild they become 0, 1, 2.
     */
    private void calculateBonesIndexes() {
        int tempIndex = 0;

        for (int i = 0; i < jointList.size(); i++) {
            jointList.get(i).index = tempIndex;
            tempIndex++;
        }
    }

    /**
     * Rebuilds each joint's local matrix from its transform's scale, rotation and position.
     */
    private void calculateBonesLocalMatrix() {
        Matrix4 tempMatrix = matrix4Local.get();

        for (int i = 0; i < jointList.size(); i++) {
            SkinJoint skinJoint = jointList.get(i);
            tempMatrix.loadIdentity();
            tempMatrix.setScale(skinJoint.gameObject.transform.getScale());
            tempMatrix.setRotationQuaternion(skinJoint.gameObject.transform.getRotation());
            tempMatrix.setTranslation(skinJoint.gameObject.transform.getPosition());

            // The array is reallocated only when it is missing or not 16 long; otherwise it is
            // overwritten in place.
            if (skinJoint.localOriginalMatrix == null || skinJoint.localOriginalMatrix.length != 16) {
                skinJoint.localOriginalMatrix = new float[16];
            }

            tempMatrix.fillFloatArray(skinJoint.localOriginalMatrix, true);
        }
    }


    private void calculateBonesHierarchyMatrix() {
        calculateBonesHierarchyMatrix(rootJoint, null);
    }

    /**
     * Walks down only through objects that carry a SkinJoint, starting with a null parent matrix
     * at the root.
     */
    private void calculateBonesHierarchyMatrix(GameObject gameObject, float[] parentMatrix) {
        SkinJoint skinJoint = (SkinJoint) gameObject.findComponent(Component.Type.SkinJoint);
        if (skinJoint != null) {
            //ok, we are at this gameobject
            if (skinJoint.tempArmatureMatrix == null) {
                skinJoint.tempArmatureMatrix = new float[16];
            }
            // The returned array becomes the parent matrix that every child of this joint
            // receives.
            parentMatrix = skinJoint.getBoneMatrixForInversion(parentMatrix, skinJoint.tempArmatureMatrix);

            for (int i = 0; i < gameObject.childrenCount(); i++) {
                calculateBonesHierarchyMatrix(gameObject.childAt(i), parentMatrix);
            }
        }
    }

    private void calculateBonesInverseMatrix() {
        Matrix4 parse = new Matrix4();
        parse.loadIdentity();

        Matrix4 invertParse = new Matrix4();
        invertParse.loadIdentity();

        calculateBonesInverseMatrix(rootJoint, parse, invertParse);
    }

    /**
     * parse and invertParse are scratch matrices: each joint loads its own tempArmatureMatrix, so
     * what the parent left in them is overwritten before use.
     */
    private void calculateBonesInverseMatrix(GameObject gameObject, Matrix4 parse, Matrix4 invertParse) {
        SkinJoint skinJoint = (SkinJoint) gameObject.findComponent(Component.Type.SkinJoint);
        if (skinJoint != null) {
            //ok, we are at this gameobject
            if (skinJoint.inverseMatrix == null) {
                skinJoint.inverseMatrix = new float[16];
            }

            parse.set(skinJoint.tempArmatureMatrix, false);
            parse.invert(invertParse);
            // This reads tempArmatureMatrix, so it has to run before clearBonesMatrix sets it to
            // null.
            invertParse.fillFloatArray(skinJoint.inverseMatrix, true);

            for (int i = 0; i < gameObject.childrenCount(); i++) {
                calculateBonesInverseMatrix(gameObject.childAt(i), parse, invertParse);
            }
        }
    }

    private void createBuffers() {
        // Both buffers get one Vector3 per vertex, so vertex i and buffer index i line up.
        final int verticesCount = vertex.getVerticesCount();

        weightsBuffer = BufferUtils.createVector3Buffer(verticesCount);
        jointsBuffer = BufferUtils.createVector3Buffer(verticesCount);
    }

    /**
     * For each vertex, tracks the nearest joints in x, y and z slots: finalWeights holds joint
     * indexes and closer holds their distances.
     */
    private void calculateSkin() {
        Vector3 tempVec = new Vector3();
        Vector3f tempVec2 = new Vector3f();
        Vector3 finalVertice = new Vector3();

        // -1 marks an empty slot; 100000000 is a distance that any real joint distance replaces.
        Vector3 finalWeights = new Vector3(-1);
        Vector3 closer = new Vector3(100000000);
        Vector3 finalRatios = new Vector3();

        Vector3 tempVec3 = new Vector3();

        for (int i = 0; i < vertex.getVerticesCount(); i++) {
            // Resetting every scratch vector per vertex keeps one vertex's choices from carrying
            // over to the next.
            closer.set(100000000);
            finalWeights.set(-1);
            tempVec3.set(0);
            tempVec.set(0);
            tempVec2.set(0, 0, 0);
            finalVertice.set(0);
            finalRatios.set(0);

            vertex.getVerticeAt(i, tempVec);
            tempVec2.set(tempVec.x, tempVec.y, tempVec.z);
            // Distances are measured after the skin matrix moves the vertex, against each joint's
            // global position.
            vertexMatrix.mult(tempVec2, tempVec2);
            finalVertice.set(tempVec2);

            for (int j = 0; j < jointList.size(); j++) {
                SkinJoint skinJoint = jointList.get(j);

                skinJoint.gameObject.transform.getGlobalPosition(tempVec3);

                // With NoPreRig no distances are used and the buffers are never written for any
                // vertex.
                if (armatureGenerateClass.PreRig != ArmatureGenerateClass.BonesPerVertice.NoPreRig) {
                    float distance = finalVertice.distance(tempVec3);
                    boolean wasVerticeSetted = false;

                    // Empty slots fill in order x, y, z, as many as PreRig allows; for example,
                    // with Bones2 and joints at distances 5, 3 and 4, the first two fill x = 5 and
                    // y = 3.
                    if (finalWeights.getX() < 0 && (armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones1 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones2 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3)) {
                        finalWeights.setX(skinJoint.index);
                        closer.setX(distance);
                        wasVerticeSetted = true;
                    } else if (finalWeights.getY() < 0) {
                        if (armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones2 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3) {
                            finalWeights.setY(skinJoint.index);
                            closer.setY(distance);
                            wasVerticeSetted = true;
                        }
                    } else if (finalWeights.getZ() < 0) {
                        if (armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3) {
                            finalWeights.setZ(skinJoint.index);
                            closer.setZ(distance);
                            wasVerticeSetted = true;
                        }
                    }

                    if (!wasVerticeSetted) {
                        // Once slots are filled, a nearer joint replaces the used slot with the
                        // largest stored distance; ties also replace.
                        boolean usesY = armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones2 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3;
                        boolean usesZ = armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3;
                        // Continuing that example, the joint at 4 replaces x, because 5 is the
                        // largest stored distance and is at least 4, leaving closer at (4, 3).
                        if (closer.getX() >= distance && (!usesY || closer.getX() >= closer.getY()) && (!usesZ || closer.getX() >= closer.getZ())) {
                            if (armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones1 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones2 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3) {
                                finalWeights.setX(skinJoint.index);
                                closer.setX(distance);
                            }

                        } else if (closer.getY() >= distance && (!usesZ || closer.getY() >= closer.getZ())) {
                            if (armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones2 || armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3) {
                                finalWeights.setY(skinJoint.index);
                                closer.setY(distance);
                            }
                        } else if (closer.getZ() >= distance) {
                            if (armatureGenerateClass.PreRig == ArmatureGenerateClass.BonesPerVertice.Bones3) {
                                finalWeights.setZ(skinJoint.index);
                                closer.setZ(distance);
                            }
                        }
                    }

                    // Slots that were never filled keep distance 100000000 and joint index -1 in
                    // these values.
                    finalRatios.set(closer);
                    finalRatios.normalizeHasWeights();
                    // Each component becomes 1 minus itself, so a joint with a smaller normalized
                    // distance ends with a larger weight before the final normalize.
                    finalRatios.set(1 - finalRatios.getX(), 1 - finalRatios.getY(), 1 - finalRatios.getZ());

                    finalRatios.normalizeHasWeights();

                    // Written after every joint, so once the loop ends the buffers hold the result
                    // over all joints.
                    weightsBuffer.set(i, finalRatios);
                    jointsBuffer.set(i, finalWeights);
                }
            }


        }
    }

    /**
     * Runs after the inverse matrices are built; the next run allocates a fresh array in
     * calculateBonesHierarchyMatrix.
     */
    private void clearBonesMatrix() {
        for (int i = 0; i < jointList.size(); i++) {
            jointList.get(i).tempArmatureMatrix = null;//not needed anymore
        }
    }

    /**
     * Hands the results to the engine thread, so the Vertex and renderer are changed there and not
     * on the generator thread.
     */
    private void apply() {
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                // Weights and joints are replaced only when a pre-rig was computed; with NoPreRig
                // the mesh keeps its existing data.
                if (armatureGenerateClass.PreRig != ArmatureGenerateClass.BonesPerVertice.NoPreRig) {
                    vertex.setWeights(weightsBuffer);
                    vertex.setJoints(jointsBuffer);
                }

                // Always updated, even with NoPreRig, to the number of joints collected in this
                // run.
                skinnedModelRenderer.jointQuantity = jointList.size();
            }
        });
    }
}
