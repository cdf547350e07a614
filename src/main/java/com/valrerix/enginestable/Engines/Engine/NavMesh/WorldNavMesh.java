/*
 * Keeps one navigation mesh per agent of the loaded world in step with the set of registered
 * meshes, and turns each mesh into a debug gizmo. Meshes are queued from outside through addMesh
 * and removeMesh under locks. lpUpdate runs as a low-priority task: it drains those queues, drops
 * invalid meshes, syncs agents with the world's settings, regenerates the NavData and flags a
 * gizmo rebuild. update registers that task and then rebuilds and draws gizmos; blockUpdate, set
 * by update and cleared by lpUpdate, limits that work to once per lpUpdate pass.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

import JAVARuntime.Gizmo;
import JAVARuntime.GizmoObject;
import JAVARuntime.Toast;

import com.valrerix.enginestable.Activities.Editor.Tasks.Callbacks;
import com.valrerix.enginestable.Activities.Editor.Tasks.EditorTask;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.LowPriorityTask.LPTask;
import com.valrerix.enginestable.Engines.Engine.LowPriorityTask.LPTaskController;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorldNavMesh {
    private static final String TAG = "NavMesh";
    public static final boolean ALLOW_LOG = false;

    /**
     * Meshes currently fed into every agent's NavData; changed by lpUpdate and destroy.
     */
    private final List<MeshReference> references = new ArrayList<>();
    private final List<MeshReference> pendingReferences = new ArrayList<>();//Ready to be added to the references
    private final List<MeshReference> pendingDeleteReferences = new ArrayList<>();//Ready to be delete from the references
    /**
     * Scratch list filled and emptied within a single lpUpdate pass.
     */
    private final List<MeshReference> toDelete = new ArrayList<>(); //To delete each update

    private final List<NavAgent> navAgents = new ArrayList<>();
    private final List<NavData> navDataList = new ArrayList<>();
    /**
     * A NavData created by getDataForAgent waits here until lpUpdate moves it into navDataList.
     */
    private final List<NavData> pendingNavData = new ArrayList<>();
    private final List<NavAgent> toDeleteNavAgents = new ArrayList<>();

    /**
     * True from the moment update claims a gizmo pass until lpUpdate finishes its next pass.
     */
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);
    private final AtomicBoolean scheduleReconstructGizmos = new AtomicBoolean(false);
    private final AtomicBoolean scheduleRegenerateAll = new AtomicBoolean(false);

    /**
     * One gizmo per NavData, linked back through its user pointer.
     */
    private final List<GizmoObject> gizmoObjects = new ArrayList<>();
    /**
     * Gizmos requested by showGizmoForAgent for the next draw; drawGizmos empties it, so they must
     * be requested again for each draw.
     */
    private final List<GizmoObject> displayGizmos = new ArrayList<>();

    private Thread thread;

    private EditorTask editorTask = null;

    private LPTask lpTask = null;

    public void update(){

        // Nothing happens during the first 30 frames, not even task registration.
        if(Engine.frameCount <= 30){
            return;
        }

        // The task is created once and reused; destroy removes it and nulls the field, so a later
        // update registers a new one.
        if(lpTask == null){

            lpTask = new LPTask() {
                @Override
                public void lpExecute() {
                    lpUpdate();
                }
            };

            LPTaskController.addTask(lpTask);
        }

        // Only the caller that flips the flag from false to true goes on; it stays true until
        // lpUpdate clears it, and calls in between return here.
        if(blockUpdate.compareAndSet(false, true) == false){
            return;
        }

        if(scheduleReconstructGizmos.get() == true){
            reconstructGizmos();
            scheduleReconstructGizmos.set(false);
        }

        //Draw gizmos for scheduled agents to show geometry
        drawGizmos();

    }

    public void lpUpdate(){

        // Without a world or settings the flag is released here; otherwise update would stay
        // blocked.
        if(WorldController.loadedWorld == null || WorldController.loadedWorld.getNavMeshSettings() == null){
            blockUpdate.set(false);
            return;
        }

        //Remove invalidated references
        for(int i = 0; i < references.size(); i ++){
            MeshReference r = references.get(i);

            if(r == null){
                continue;
            }

            // References that fail validation join the explicitly removed ones in the same removal
            // pass.
            if(r.validate() == false){
                toDelete.add(r);
            }
        }

        //Remove from pending delete
        synchronized (pendingDeleteReferences){
            if(pendingDeleteReferences.isEmpty() == false){
                toDelete.addAll(pendingDeleteReferences);
                pendingDeleteReferences.clear();
            }
        }

        boolean recreateAll = false;
        boolean recreateNavData = false;

        if(toDelete.isEmpty() == false){
            for(int l = 0; l < toDelete.size(); l ++){

                MeshReference r = toDelete.get(l);

                for(NavData data : navDataList){
                    // Each of the three parallel lists loses its first entry equal to the matching
                    // buffer of the reference.
                    data.vertices.remove(r.getVertices());
                    data.indices.remove(r.getTriangles());
                    data.matrizes.remove(r.getMatrix());
                }

                references.remove(r);

            }

            // Any removal forces every NavData to be rebuilt and the gizmos to be refreshed.
            scheduleReconstructGizmos.set(true);
            recreateAll = true;
            toDelete.clear();
        }

        for(int y = 0; y < navAgents.size(); y ++) {
            NavAgent a = navAgents.get(y);

            boolean contains = false;
            for(int q = 0; q < WorldController.loadedWorld.getNavMeshSettings().agentList.size(); q ++){

                NavAgent a2 = WorldController.loadedWorld.getNavMeshSettings().agentList.get(q);

                // Agents are matched by identity, so an equal but distinct agent in the settings
                // does not count.
                if(a == a2){
                    contains = true;
                    break;
                }

            }

            // Agents no longer listed in the settings are marked garbage and queued for removal
            // together with their NavData and gizmo.
            if(contains == false){
                a.garbage = true;
                toDeleteNavAgents.add(a);
            }
        }

        while (toDeleteNavAgents.isEmpty() == false){

            NavAgent a = toDeleteNavAgents.remove(0);

            try {
                for(int w = 0; w < navDataList.size(); w ++){

                    NavData data = navDataList.get(w);

                    if(data.navAgent == a){
                        navDataList.remove(data);
                        for(GizmoObject o : gizmoObjects){
                            if(o.getUserPointer() == data){
                                gizmoObjects.remove(o);
                                break;
                            }
                        }
                        scheduleReconstructGizmos.set(true);
                    }

                }

                navAgents.remove(a);
            } catch (Exception | Error e){
                e.printStackTrace();
                // On failure the agent goes back on the queue and the loop stops, so it is tried
                // again on the next pass instead of repeatedly now.
                toDeleteNavAgents.add(a);
                break;
            }
        }

        List<NavAgent> settingsAgents = WorldController.loadedWorld.getNavMeshSettings().agentList;
        //Create a navData to the agent
        for(int j = 0; j < settingsAgents.size(); j ++){

            NavAgent a = settingsAgents.get(j);

            if(a == null){
                continue;
            }

            boolean contains = false;

            for(int k = 0; k < navAgents.size(); k ++){
                NavAgent w = navAgents.get(k);
                if(w == a){
                    contains = true;
                    break;
                }
            }

            // A newly listed agent gets a NavData filled with every current mesh and is built at
            // once; that NavData is still pending and joins navDataList further down.
            if(contains == false){

                navAgents.add(a);

                NavData data = getDataForAgent(a);

                if(references.isEmpty() == false){
                    showBakingTask();

                    for(MeshReference r : references){
                        data.vertices.add(r.getVertices());
                        data.indices.add(r.getTriangles());
                        data.matrizes.add(r.getMatrix());
                    }
                    try {
                        data.regenerate();
                    }catch (TilesLimitReachedException e){
                        Toast.showText(new MLString("Tiles limit has been exceeded and cannot be generated, increase it in Agent settings",
                                "O limite de tiles foi ultrapassado e não pode ser gerado, aumente nas configurações do Agent").toString(), 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

        }

        if(editorTask != null){
            stopBakingTask();
        }

        // regenerateAll only sets this flag; the rebuild happens here on the next pass.
        if(scheduleRegenerateAll.get() == true){
            recreateAll = true;
            recreateNavData = true;
            scheduleRegenerateAll.set(false);
        }

        // Pending NavData is merged before pending meshes are handed out. getDataForAgent below
        // then finds it in navDataList, instead of creating a second one that would be dropped as
        // a duplicate along with those meshes.
        synchronized (pendingNavData){
            if(pendingNavData.isEmpty() == false){

                for(int o = 0; o < pendingNavData.size(); o ++){

                    NavData d = pendingNavData.get(o);

                    if(d != null){

                        boolean valid = true;

                        for(int y = 0; y < navDataList.size(); y ++){
                            // A NavData is dropped if its agent already has one in navDataList;
                            // accepted ones are appended as the loop runs, so of two for the same
                            // agent only the first is kept.
                            if(navDataList.get(y).navAgent == d.navAgent){
                                valid = false;
                                break;
                            }
                        }

                        if(valid == true){
                            navDataList.add(d);
                            recreateNavData = true;
                        }

                    }

                }

                pendingNavData.clear();

            }
        }

        //Add pending meshes to every agent
        synchronized (pendingReferences){
            if(pendingReferences.isEmpty() == false){

                //Add to agents
                for(int k = 0; k < navAgents.size(); k ++){

                    NavData data = getDataForAgent(navAgents.get(k));

                    // Every agent receives the same meshes in queue order, and afterwards they
                    // join references.
                    for(int j = 0; j < pendingReferences.size(); j ++){
                        MeshReference r = pendingReferences.get(j);
                        data.vertices.add(r.getVertices());
                        data.indices.add(r.getTriangles());
                        data.matrizes.add(r.getMatrix());
                    }

                }

                references.addAll(pendingReferences);
                pendingReferences.clear();
                recreateAll = true;
            }
        }

        // Every NavData is rebuilt in turn on this task; a tile-limit failure becomes a toast and
        // the other agents still build.
        if(recreateAll == true){
            if(navAgents.isEmpty() == false){
                showBakingTask();
                for(int k = 0; k < navDataList.size(); k ++){
                    NavData data = navDataList.get(k);

                    try {
                        data.regenerate();
                        recreateNavData = true;
                    }catch (TilesLimitReachedException e){
                        Toast.showText(new MLString("Tiles limit has been exceeded and cannot be generated, increase it in Agent settings",
                                "O limite de tiles foi ultrapassado e não pode ser gerado, aumente nas configurações do Agent").toString(), 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

            stopBakingTask();
        }

        blockUpdate.set(false);
        // Gizmos are rebuilt on update when any NavData was added or regenerated without an
        // exception.
        if(recreateNavData == true){
            scheduleReconstructGizmos.set(true);
        }

    }

    /**
     * Draws only what showGizmoForAgent queued since the last draw, then forgets it.
     */
    private void drawGizmos(){
        for(int i = 0; i < displayGizmos.size(); i ++){
            Gizmo.drawEngine(displayGizmos.get(i));
        }
        displayGizmos.clear();

    }

    /**
     * Refreshes the vertex data of the gizmo linked to each NavData that has overlay geometry,
     * creating a two-sided one in the agent's color when none exists. It then drops gizmos whose
     * NavData is gone or has no geometry, as after deleteGizmo.
     */
    private void reconstructGizmos(){

        //Atualiza gizmos
        for(NavData data : navDataList){

            if(data.navAgent == null){
                continue;
            }

            if(data.getGizmo().getVertices() == null){
                continue;
            }

            boolean created = false;

            for(GizmoObject o : gizmoObjects){
                if(o.getUserPointer() == data){
                    o.setVertex(data.getGizmo().toJAVARuntime());
                    created = true;
                }
            }

            if(created == false){
                GizmoObject o = new GizmoObject(data.getGizmo().toJAVARuntime());
                o.setDualFaceRender(true);
                o.setUserPointer(data);
                o.setColor(data.navAgent.getNavMeshColor());
                gizmoObjects.add(o);
            }

        }

        //Remove gizmos que não têm mais NavData
        List<GizmoObject> removeGizmo = new LinkedList<>();
        for(GizmoObject o : gizmoObjects){

            boolean hasData = false;
            for(NavData data : navDataList){

                if(data.navAgent == null){
                    continue;
                }

                if(data.getGizmo().getVertices() == null){
                    continue;
                }

                if(o.getUserPointer() == data){
                    hasData = true;
                    break;
                }
            }

            if(hasData == false){
                removeGizmo.add(o);
            }
        }
        gizmoObjects.removeAll(removeGizmo);
        removeGizmo.clear();

    }

    public void addMesh(MeshReference r){

        synchronized (pendingReferences){
            pendingReferences.add(r);
        }

    }

    public void removeMesh(MeshReference r){

        // A mesh lpUpdate has not taken in yet leaves the queue alone: its delete would find none
        // of its buffers, take another chunk's shared triangles and leave the lists unaligned.
        synchronized (pendingReferences){
            if(pendingReferences.remove(r)){
                return;
            }
        }

        synchronized (pendingDeleteReferences){
            pendingDeleteReferences.add(r);
        }

    }

    /**
     * Returns the agent's NavData from navDataList, or else creates one and queues it in
     * pendingNavData. The new one is not found here until lpUpdate merges it, so a second call
     * before then creates another.
     */
    public NavData getDataForAgent(NavAgent a){

        for(int i = 0; i < navDataList.size(); i ++){

            NavData n = navDataList.get(i);

            if(n == null){
                continue;
            }

            if(n.navAgent == a){
                return n;
            }
        }

        NavData d = new NavData(a);
        pendingNavData.add(d);

        return d;
    }

    /**
     * Only agents already in navAgents are considered; the gizmos linked to the agent's NavData
     * are queued for the next drawGizmos.
     */
    public void showGizmoForAgent(NavAgent a){

        for(int i = 0; i < navAgents.size(); i ++){
            if(navAgents.get(i) == a){

                NavData nc = getDataForAgent(a);

                for(GizmoObject o : gizmoObjects){

                    Object ud = o.getUserPointer();

                    if(ud == nc){
                        displayGizmos.add(o);
                    }

                }

                break;
            }
        }

    }

    /**
     * Keeps at most one baking task; if one exists its direct destroy time is set to 0 instead of
     * making another, and onDestroy nulls the field so the next bake starts a fresh task.
     */
    private void showBakingTask(){
        if(editorTask == null){
            editorTask = new EditorTask(new Callbacks() {
                @Override
                public void onDestroy() {
                    editorTask = null;
                }

                @Override
                public String refresh() {
                    return "Baking PathFinder...";
                }
            });
        }else {
            editorTask.setDirectDestroyTime(0);
        }
    }

    /**
     * A 0.5 destroy time is set only while no direct destroy time is pending.
     */
    private void stopBakingTask(){
        if(editorTask != null){
            if(editorTask.directDestroyTime() <= 0){
                editorTask.setDestroyTime(0.5f);
            }
        }
    }

    /**
     * Empties every list and queue, ends the editor task and unregisters the low-priority task so
     * lpUpdate is no longer scheduled.
     */
    public void destroy() {

        synchronized (references){
            references.clear();
        }
        synchronized (pendingReferences){
            pendingReferences.clear();
        }
        synchronized (pendingDeleteReferences){
            pendingDeleteReferences.clear();
        }
        synchronized (toDelete){
            toDelete.clear();
        }

        navAgents.clear();
        navDataList.clear();
        pendingNavData.clear();
        toDeleteNavAgents.clear();

        gizmoObjects.clear();
        displayGizmos.clear();

        if(thread != null){
            try {
                thread.interrupt();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        if(editorTask != null){
            editorTask.destroy();
            //Override callback
            editorTask.callbacks = new Callbacks() {
                @Override
                public void onDestroy() {
                    editorTask = null;
                }

                @Override
                public String refresh() {
                    return "";
                }
            };
            editorTask = null;
        }

        if(lpTask != null){
            LPTaskController.removeTask(lpTask);
            lpTask = null;
        }

    }

    /**
     * Only sets a flag; the next lpUpdate rebuilds every NavData.
     */
    public void regenerateAll() {
        scheduleRegenerateAll.set(true);
    }

    public static void log(Class c, String m){
    }
}
