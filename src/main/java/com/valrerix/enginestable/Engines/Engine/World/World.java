package com.valrerix.enginestable.Engines.Engine.World;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerix.enginestable.Activities.Editor.Panels.Objects.Objects;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateObj;
import com.valrerix.enginestable.Engines.Engine.World.Settings.EditorCameraSettings;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Engine.World.Settings.NavMeshSettings;
import com.valrerix.enginestable.Engines.Engine.World.Settings.PhysicsSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scene: its root objects, the queue of objects to add at the next frame, and the settings saved
 * with it (light, physics, navigation mesh, editor camera). Saved as a .world JSON file.
 */
public class World {
    public final List<GameObject> objects = Collections.synchronizedList(new ArrayList<GameObject>());
    public final List<InstantiateDic> toInstantiate = Collections.synchronizedList(new ArrayList<InstantiateDic>());
    /**
     * Destroyed objects and the parent they leave (null for root objects).
     */
    private final List<GameObject[]> toRemove = Collections.synchronizedList(new ArrayList<GameObject[]>());

    private LigthSettings ligthSettings = new LigthSettings();
    private PhysicsSettings physicsSettings = new PhysicsSettings();
    private NavMeshSettings navMeshSettings = new NavMeshSettings();
    public EditorCameraSettings editorCameraSettings = new EditorCameraSettings();

    /**
     * Project-relative folder (such as "/Files/Worlds/") and file name of the .world file.
     */
    public String folder;
    public String fileName;
    /**
     * A world made in place of one that could not be loaded: it gets a camera and a light when
     * it opens.
     */
    public boolean createExampleWhenOpen = false;

    //Statistics of the last frame
    public int ObjCount;
    public int MatrixCount;
    public int componentCount;
    public int drawCalls;
    public int pooledObjectCount;
    public int visiblePooledObjectCount;
    public int physicsObjsCount;
    public int physicsCollidersCount;
    public int physicsTerrainChunks;
    public int renderedVertices;
    public int renderedTriangles;

    public World() {
    }

    public List<GameObject> getObjects() {
        return objects;
    }

    public LigthSettings getLigthSettings() {
        if (ligthSettings == null) ligthSettings = new LigthSettings();
        return ligthSettings;
    }

    public PhysicsSettings getPhysicsSettings() {
        if (physicsSettings == null) physicsSettings = new PhysicsSettings();
        return physicsSettings;
    }

    public NavMeshSettings getNavMeshSettings() {
        if (navMeshSettings == null) navMeshSettings = new NavMeshSettings();
        return navMeshSettings;
    }

    /**
     * Takes a destroyed object out of its parent's children (or the root list) at the next
     * makeInstantiates.
     */
    public void removeLater(GameObject object, GameObject parent) {
        toRemove.add(new GameObject[]{object, parent});
    }

    /**
     * Applies the queued removals, then the queued instantiations, once per frame before the
     * components update: objects join their parent (at the given index when one was set) or the
     * root, and their transforms are handed to the engine. An object already spawned is moved to
     * its entry's parent (a script's setParent).
     */
    public void makeInstantiates() {
        synchronized (toRemove) {
            for (GameObject[] pair : toRemove) {
                if (pair[1] != null) pair[1].getChildren().remove(pair[0]);
                else objects.remove(pair[0]);
            }
            toRemove.clear();
        }
        List<InstantiateDic> list;
        synchronized (toInstantiate) {
            if (toInstantiate.isEmpty()) return;
            list = new ArrayList<>(toInstantiate);
            toInstantiate.clear();
        }
        for (InstantiateDic dic : list) {
            try {
                GameObject obj = dic.gameObject;
                if (dic.instantiateObj != null) obj = load(dic.instantiateObj);
                if (obj == null || obj.isGarbage()) continue;
                if (obj.isSpawned()) obj.setParent(dic.parent);
                else instantiate(obj, dic.parent, dic.useIndex ? dic.index : -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void instantiate(GameObject obj, GameObject parent, int index) {
        if (ObjectUtils.notGarbage(parent)) {
            if (index >= 0 && index <= parent.childrenCount()) {
                ObjectUtils.addToChild(parent, obj, index, 0);
                obj.parent = parent;
                obj.masterParent = parent.masterParent != null ? parent.masterParent : parent;
                if (parent.isSpawned()) obj.spawnTransforms(parent.transform.depth + 1, false);
            } else {
                parent.addChild(obj);
                if (!obj.isSpawned()) obj.spawnTransforms(parent.transform.depth + 1, false);
            }
        } else {
            obj.parent = null;
            obj.masterParent = obj;
            if (index >= 0 && index <= objects.size()) objects.add(index, obj);
            else objects.add(obj);
            obj.spawnTransforms(0, false);
        }
        Objects.addObject(obj);
    }

    /**
     * A prefab is read from its .go file; a model becomes an object with a ModelRenderer of it.
     */
    private static GameObject load(InstantiateObj instantiateObj) {
        if (instantiateObj.type == InstantiateObj.Type.PREFAB) {
            String json = Core.classExporter.loadJson(instantiateObj.path);
            if (json == null || json.isEmpty()) return null;
            GameObject obj = GameObject.deserialize(json);
            ObjectUtils.upgradeObject(obj, true);
            if (instantiateObj.name != null) obj.transform.name.set(instantiateObj.name);
            if (instantiateObj.position != null) obj.transform.setPosition(instantiateObj.position);
            return obj;
        } else {
            GameObject obj = new GameObject(instantiateObj.name != null ? instantiateObj.name : "Object");
            obj.addComponent(new ModelRenderer(instantiateObj.path, (String) null));
            return obj;
        }
    }

    /**
     * Adds a camera and a sun light, as a new world starts with.
     */
    public void createExample() {
        GameObject camera = new GameObject(new Transform("Main Camera", new Vector3(0, 1, -7), Transform.State.DYNAMIC));
        DefaultComponentInterface cameraInterface = ComponentDictionary.findBySerializedName("Camera");
        if (cameraInterface != null) camera.addComponent(cameraInterface.newInstance());
        objects.add(camera);

        GameObject light = new GameObject(new Transform("Sun Light", new Vector3(0, 10, 0)));
        light.transform.getRotation().fromEuler(50, -30, 0);
        light.addComponent(new Light(Light.Type.Sun));
        objects.add(light);
        createExampleWhenOpen = false;
    }

    /**
     * Hands every object's transforms to the engine; done once when the world becomes the loaded
     * one.
     */
    public void spawn() {
        synchronized (objects) {
            for (GameObject obj : objects) {
                obj.parent = null;
                obj.masterParent = obj;
                obj.spawnTransforms(0, false);
            }
        }
    }

    /**
     * Frees every object except those marked dontDestroyOnLoad, which are returned so the next
     * world can take them over.
     */
    public List<GameObject> destroy() {
        List<GameObject> kept = new ArrayList<>();
        List<GameObject> list;
        synchronized (objects) {
            list = new ArrayList<>(objects);
            objects.clear();
        }
        for (GameObject obj : list) {
            if (obj.dontDestroyOnLoad) {
                obj.unspawnTransforms();
                kept.add(obj);
            } else {
                obj.turnGarbage();
            }
        }
        synchronized (toInstantiate) {
            for (InstantiateDic dic : toInstantiate) dic.turnGarbage();
            toInstantiate.clear();
        }
        return kept;
    }

    //SERIALIZATION
    public String serialize(Context context) {
        Gson gson = Core.classExporter.getBuilder();
        JsonObject o = new JsonObject();
        o.add("ligthSettings", gson.toJsonTree(getLigthSettings()));
        o.add("physicsSettings", gson.toJsonTree(getPhysicsSettings()));
        o.add("navMeshSettings", gson.toJsonTree(getNavMeshSettings()));
        o.add("editorCameraSettings", gson.toJsonTree(editorCameraSettings));
        JsonArray array = new JsonArray();
        List<GameObject> list;
        synchronized (objects) {
            list = new ArrayList<>(objects);
        }
        for (GameObject obj : list) {
            if (obj != null && !obj.isGarbage()) array.add(obj.serialize(context));
        }
        o.add("objects", array);
        return o.toString();
    }

    /**
     * Reads what serialize wrote; old saves missing a setting get its defaults.
     */
    public static World deserialize(String json) {
        return deserialize(json, false);
    }

    /**
     * reportProgress: tell WorldController's loading progress about each root object read.
     */
    static World deserialize(String json, boolean reportProgress) {
        Gson gson = Core.classExporter.getBuilder();
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        World world = new World();
        if (o.has("ligthSettings")) world.ligthSettings = gson.fromJson(o.get("ligthSettings"), LigthSettings.class);
        if (o.has("physicsSettings")) world.physicsSettings = gson.fromJson(o.get("physicsSettings"), PhysicsSettings.class);
        if (o.has("navMeshSettings")) world.navMeshSettings = gson.fromJson(o.get("navMeshSettings"), NavMeshSettings.class);
        if (o.has("editorCameraSettings")) {
            EditorCameraSettings e = gson.fromJson(o.get("editorCameraSettings"), EditorCameraSettings.class);
            if (e != null) world.editorCameraSettings = e;
        }
        if (o.has("objects")) {
            JsonArray array = o.getAsJsonArray("objects");
            if (reportProgress) WorldController.beginObjects(array.size());
            for (JsonElement e : array) {
                GameObject obj = GameObject.deserialize(e);
                ObjectUtils.upgradeObject(obj, true);
                world.objects.add(obj);
                if (reportProgress) WorldController.objectLoaded(obj);
            }
        }
        return world;
    }
}
