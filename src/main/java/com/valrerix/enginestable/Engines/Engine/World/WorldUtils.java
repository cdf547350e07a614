/*
 * Provides static helpers for the editor around the loaded world. Several methods write new asset
 * files into the project: materials, HPOP data and terrain data. Name helpers pick free default
 * file names, the world-meta helpers build the folder path for the world's files, and the
 * remaining methods queue objects for instantiation or walk the object tree. Most methods read the
 * shared static WorldController.loadedWorld and ProjectController's project location, so a project
 * and usually a world must be loaded first. Paths returned by the create helpers are
 * project-relative and are built the same way they were exported.
 */
package com.valrerix.enginestable.Engines.Engine.World;

import android.content.Context;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateObj;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.ListInterator;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListTryGet;
import com.valrerix.enginestable.Engines.Utils.ReturnableInterator;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WorldUtils {

    /**
     * Builds a material with the transparent self-illuminated shader and the given color, then
     * exports it as JSON named name + ".mat". The path is first made absolute and then has the
     * project prefix stripped, which leaves just "_EDITOR". The returned "_EDITOR/<name>.mat" is
     * therefore relative to the project root.
     */
    public static String createTransparentAxisMaterial(String name, ColorINT color) {
        Material material = new Material();
        material.setShaderName("SelfIlumin/Transparent");
        material.setColor("Color", color);

        String f = ProjectController.getLoadedProjectLocation() + "/_EDITOR";
        f = f.replace(ProjectController.getLoadedProjectLocation() + "/", "");

        String data = material.serializeToString();
        Core.classExporter.exportJson(f, name + ".mat", data);
        return f + "/" + name + ".mat";
    }
    /**
     * Same steps as the transparent variant, but with the opaque "SelfIlumin/DIF" shader; the
     * result is also written to and returned under the project-relative "_EDITOR" folder.
     */
    public static String createAxisMaterial(String name, ColorINT color) {
        Material material = new Material();
        material.setShaderName("SelfIlumin/DIF");
        material.setColor("Color", color);

        String f = ProjectController.getLoadedProjectLocation() + "/_EDITOR";
        f = f.replace(ProjectController.getLoadedProjectLocation() + "/", "");

        String data = material.serializeToString();
        Core.classExporter.exportJson(f, name + ".mat", data);
        return f + "/" + name + ".mat";
    }

    /**
     * Only queues an OBJ load request on the world's toInstantiate list; when no world is loaded
     * the request is silently dropped.
     */
    public static void loadObj(String objName, String objPath) {
        if (WorldController.loadedWorld != null) {
            WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(new InstantiateObj(objPath, objName, InstantiateObj.Type.OBJ)));
        }
    }
    /**
     * Queues a prefab request with no position set on the InstantiateObj, unlike the overload
     * below.
     */
    public static void loadPrefab(String prefabName, String prefabPath) {
        if (WorldController.loadedWorld != null) {
            WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(new InstantiateObj(prefabPath, prefabName, InstantiateObj.Type.PREFAB)));
        }
    }
    /**
     * The position is set on the request before it is wrapped and queued, so the stored Vector3
     * reference is the one passed in.
     */
    public static void loadPrefab(String prefabName, String prefabPath, Vector3 position) {
        if (WorldController.loadedWorld != null) {
            InstantiateObj instantiateObj = new InstantiateObj(prefabPath, prefabName, InstantiateObj.Type.PREFAB);
            instantiateObj.position = position;
            WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(instantiateObj));
        }
    }


    /**
     * Exports a freshly constructed Material without calling updateShader, unlike the other
     * overloads. The name is used as the file name as given, so it should already carry its
     * extension (getDefaultMaterialName supplies ".mat").
     */
    public static String createMaterial(String name, String path) {
        Material material = new Material();

        String data = material.serializeToString();
        Core.classExporter.exportJson(path, name, data);
        return path + "/" + name;
    }

    /**
     * updateShader runs before the color is set, so the color is stored on the material as it
     * stands after the shader update.
     */
    public static String createMaterial(String name, String path, ColorINT color) {
        Material material = new Material();
        material.updateShader();
        material.setColor("Color", color);

        String data = material.serializeToString();
        Core.classExporter.exportJson(path, name, data);
        return path + "/" + name;
    }
    /**
     * The texture path is stored under the "Texture" key as given; it is not checked against the
     * file system here.
     */
    public static String createMaterial(String name, String path, String texturePath) {
        Material material = new Material();
        material.updateShader();
        material.setTextureFile("Texture", texturePath);

        String data = material.serializeToString();
        Core.classExporter.exportJson(path, name, data);
        return path + "/" + name;
    }


    /**
     * Serializes an empty HPOPFile with the exporter's JSON builder into the "HPOP" subfolder of
     * path and returns "path/HPOP/name".
     */
    public static String createHPOP(String name, String path) {
        HPOPFile hpopFile = new HPOPFile();

        String data = Core.classExporter.getBuilder().toJson(hpopFile);
        Core.classExporter.exportJson(path + "/HPOP/" , name, data);
        return path + "/HPOP/" + name;
    }

    /**
     * Unlike the material helpers, this writes through java.io.File against the absolute project
     * location, creating the Terrain folder chain with mkdirs if needed.
     */
    public static String createTerrainV2(String name, String path) {
        File d = new File(StringUtils.fixPath(ProjectController.getLoadedProjectLocation() + "/" + path + "/Terrain/"));
        if (!d.exists()) {
            d.mkdirs();
        }

        // An empty file is created first so that serializeToFile has a target. If createNewFile
        // throws, the error is only printed and serialization is still attempted.
        File f = new File(StringUtils.fixPath(ProjectController.getLoadedProjectLocation() + "/" + path + "/Terrain/" + name));
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file is overwritten with default terrain data even when it already existed.
        TerrainData data = TerrainData.createDefault();
        data.serializeToFile(f);

        // The returned path is relative to the project, matching how the other create helpers
        // report results.
        return path + "/Terrain/" + name;
    }

    /**
     * Searches the loaded world's root objects depth first, testing each object before its
     * children. Any exception while fetching the roots, for example when no world is loaded, is
     * printed and the method returns null.
     */
    public static GameObject findFirstWithComponent(final Component.Type type) {
        List<GameObject> objs = null;


        try {
            objs = WorldController.loadedWorld.getObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (objs != null)
            return (GameObject) new ListInterator().interate(objs, new ReturnableInterator() {
                @Override
                public Object onObject(Object object, int index) {
                    GameObject obj = (GameObject) object;

                    // When the object itself lacks the component, its subtree is searched through
                    // the two-argument overload; null from the callback means this branch had no
                    // match.
                    if (ObjectUtils.hasComponentFromType(obj, type)) {
                        return obj;
                    } else {
                        GameObject object1 = findFirstWithComponent(type, obj);
                        if (object1 != null) return object1;

                        return null;
                    }
                }

                @Override
                public Object onNull(int index) {
                    return null;
                }
            });

        return null;
    }

    /**
     * Recursive search over obj's children only; obj itself is not tested, because the caller has
     * already checked it.
     */
    public static GameObject findFirstWithComponent(final Component.Type type, final GameObject obj) {
        List<GameObject> objs = null;

        try {
            objs = obj.getChildren();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (objs != null)
            return (GameObject) new ListInterator().interate(objs, new ReturnableInterator() {
                @Override
                public Object onObject(Object object, int index) {
                    GameObject obj2 = (GameObject) object;

                    if (ObjectUtils.hasComponentFromType(obj2, type)) {
                        return obj2;
                    } else {
                        GameObject object1 = findFirstWithComponent(type, obj2);
                        if (object1 != null) {
                            return object1;
                        } else {
                            return null;
                        }
                    }
                }

                @Override
                public Object onNull(int index) {
                    return null;
                }
            });

        return null;
    }

    /**
     * The counter starts at the number of HPOP files already in the folder and then steps up until
     * the name is free. Example: with DefaultHPOP0.hpop and DefaultHPOP2.hpop present, count
     * starts at 2, "DefaultHPOP2.hpop" exists, so the result is "DefaultHPOP3.hpop".
     */
    public static String getDefaultHPOPName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path + "/HPOP/");
        int count = 0;

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (file.type == PFile.Type.HPOP)
                    count++;
            }


        String name = "DefaultHPOP" + count + ".hpop";

        // Each checkExistence call lists the folder again, so every loop iteration re-reads the
        // directory.
        while (checkExistence(name, path + "/HPOP/")) {
            count++;
            name = "DefaultHPOP" + count + ".hpop";
        }

        return name;
    }
    /**
     * Same scheme as the HPOP name: starts from the number of TerrainData files in path/Terrain
     * and increments until "Terrain<n>.tdata" is unused.
     */
    public static String getDefaultTerrainName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path + "/Terrain/");
        int count = 0;

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (file.type == PFile.Type.TerrainData)
                    count++;
            }


        String name = "Terrain" + count + ".tdata";

        while (checkExistence(name, path + "/Terrain/")) {
            count++;
            name = "Terrain" + count + ".tdata";
        }

        return name;
    }

    /**
     * Unlike the other name helpers, this lists path itself rather than a subfolder, because
     * materials are written straight into the given folder.
     */
    public static String getDefaultMaterialName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path);
        int count = 0;

        if (pathFiles != null)
            for (int i = 0; i < pathFiles.size(); i++) {
                if (pathFiles.get(i).type == PFile.Type.Material)
                    count++;
            }


        String name = "DefaultMaterial" + count + ".mat";

        while (checkExistence(name, path)) {
            count++;
            name = "DefaultMaterial" + count + ".mat";
        }

        return name;
    }

    /**
     * Counts every Texture file in the Bake folder, not only earlier albedo atlases, so existing
     * light atlases also raise the starting index.
     */
    public static String getDefaultAtlasAlbedoName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path + "/Bake/");
        int count = 0;

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (file.type == PFile.Type.Texture)
                    count++;
            }


        String name = "BakeAtlas" + count + ".jpg";

        while (checkExistence(name, path + "/Bake/")) {
            count++;
            name = "BakeAtlas" + count + ".jpg";
        }

        return name;
    }
    /**
     * Starts from the count of Vertex-type files in the Bake folder, then skips names already
     * taken.
     */
    public static String getDefaultAtlasVertexName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path + "/Bake/");
        int count = 0;

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (file.type == PFile.Type.Vertex)
                    count++;
            }


        String name = "BakeVertex" + count + ".vertex";

        while (checkExistence(name, path + "/Bake/")) {
            count++;
            name = "BakeVertex" + count + ".vertex";
        }

        return name;
    }
    /**
     * Material files in Bake set the starting index; the collision loop then guarantees
     * "BakeMaterial<n>.mat" is not already present.
     */
    public static String getDefaultAtlasMaterialName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path + "/Bake/");
        int count = 0;

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (file.type == PFile.Type.Material)
                    count++;
            }


        String name = "BakeMaterial" + count + ".mat";

        while (checkExistence(name, path + "/Bake/")) {
            count++;
            name = "BakeMaterial" + count + ".mat";
        }

        return name;
    }
    /**
     * Shares the Texture count with the albedo helper, so both start from the same number. The
     * existence loop then separates them, since their name prefixes differ.
     */
    public static String getDefaultAtlasLightName(String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path + "/Bake/");
        int count = 0;

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (file.type == PFile.Type.Texture)
                    count++;
            }


        String name = "BakeLight" + count + ".jpg";

        while (checkExistence(name, path + "/Bake/")) {
            count++;
            name = "BakeLight" + count + ".jpg";
        }

        return name;
    }


    /**
     * Compares name with the file-name part of each entry's path, so entries are matched by exact,
     * case-sensitive name. A null listing counts as "not found".
     */
    public static boolean checkExistence(String name, String path) {
        List<PFile> pathFiles = ProjectController.getFilesInAFolder(path);

        if (pathFiles != null)
            for (PFile file : pathFiles) {
                if (name.equals(StringUtils.getFileName(file.getPath()))) {
                    return true;
                }
            }

        return false;
    }


    public static String createMaterial(String name, String path, ColorINT color, String texturePath) {
        Material material = new Material();
        material.updateShader();
        material.setTextureFile("Texture", texturePath);
        material.setColor("Color", color);

        String data = material.serializeToString();
        Core.classExporter.exportJson(path, name, data);
        return path + "/" + name;
    }

    /**
     * Writes the material into the world's meta folder under the next free DefaultMaterial name;
     * getWorldMeta creates that folder if it is missing.
     */
    public static String createDefaultMaterial() {
        String p = getWorldMeta();
        return createMaterial(getDefaultMaterialName(p), p);
    }
    public static String createDefaultMaterial(ColorINT color) {
        String p = getWorldMeta();
        return createMaterial(getDefaultMaterialName(p), p, color);
    }
    /**
     * Passes a default-constructed ColorINT, so the texture-only variant still goes through the
     * color-and-texture overload.
     */
    public static String createDefaultMaterial(String texturePath) {
        String p = getWorldMeta();
        return createMaterial(getDefaultMaterialName(p), p, new ColorINT(), texturePath);
    }
    public static String createDefaultMaterial(ColorINT color, String texturePath) {
        String p = getWorldMeta();
        return createMaterial(getDefaultMaterialName(p), p, color, texturePath);
    }


    /**
     * Derives the meta folder from the loaded world: the file name is cut at its first dot and
     * stripped of one leading slash. Example: folder "/Worlds" and fileName "Level.world" give
     * "/Worlds/Level.meta". With no loaded world the sentinel "WorldMetaError.error" is returned,
     * and callers use it as a path.
     */
    public static String getWorldMeta() {
        if (WorldController.loadedWorld != null) {
            String fileName;

            if (WorldController.loadedWorld.fileName.contains(".")) {
                fileName = WorldController.loadedWorld.fileName.substring(0, WorldController.loadedWorld.fileName.indexOf("."));
            } else {
                fileName = WorldController.loadedWorld.fileName;
            }

            if (fileName.startsWith("/")) {
                fileName = fileName.substring(1);
            }

            String path = WorldController.loadedWorld.folder + "/" + fileName + ".meta";
            // The project location and the relative path are joined without a separator, so folder
            // is expected to supply its own leading slash. mkdir creates only the last level, so
            // the parent folder must already exist.
            File d = new File(ProjectController.getLoadedProjectLocation() + path);
            if (!d.exists()) {
                d.mkdir();
            }

            return path;
        } else {
            return "WorldMetaError.error";
        }
    }

    /**
     * Builds the same path as getWorldMeta() but never creates the folder. It additionally
     * requires Core.worldController, and with absFolder set it prefixes the project location.
     */
    public static String getWorldMeta(boolean absFolder) {
        if (Core.worldController != null) {
            if (WorldController.loadedWorld != null) {

                String fileName;

                if (WorldController.loadedWorld.fileName.contains(".")) {
                    fileName = WorldController.loadedWorld.fileName.substring(0, WorldController.loadedWorld.fileName.indexOf("."));
                } else {
                    fileName = WorldController.loadedWorld.fileName;
                }

                if (fileName.startsWith("/")) {
                    fileName = fileName.substring(1);
                }

                if (!absFolder) {
                    return WorldController.loadedWorld.folder + "/" + fileName + ".meta";
                } else {
                    return ProjectController.getLoadedProjectLocation() + WorldController.loadedWorld.folder + "/" + fileName + ".meta";
                }

            } else {
                return "WorldMetaError.error";
            }
        } else {
            return "WorldMetaError.error";
        }
    }

    /**
     * Works on any given World rather than the loaded one, and returns null instead of the error
     * sentinel when the world, its file name or its folder is null or empty.
     */
    public static String getWorldMeta(boolean absFolder, World world) {
        if (world != null) {
            if (world.fileName != null && !world.fileName.isEmpty() && world.folder != null && !world.folder.isEmpty()) {

                String fileName;

                if (world.fileName.contains(".")) {
                    fileName = world.fileName.substring(0, world.fileName.indexOf("."));
                } else {
                    fileName = world.fileName;
                }

                if (fileName.startsWith("/")) {
                    fileName = fileName.substring(1);
                }

                if (!absFolder) {
                    return world.folder + "/" + fileName + ".meta";
                } else {
                    return ProjectController.getLoadedProjectLocation() + world.folder + "/" + fileName + ".meta";
                }

            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Deletes the absolute meta folder of the loaded world through Core.refactor. With no world
     * loaded, the sentinel string is what gets passed to delete.
     */
    public static void destroyWorldMeta(Context context) {
        String data = getWorldMeta(true);
        Core.refactor.delete(context, data);
    }

    /**
     * The null check skips deletion when the world lacks the name or folder needed to build the
     * path.
     */
    public static void destroyWorldMeta(Context context, World world) {
        String data = getWorldMeta(true, world);
        if (data != null)
            Core.refactor.delete(context, data);
    }

    /**
     * Returns the first match in root order: each non-null root is compared directly, and
     * ObjectUtils.findSGUIDInChilds is then asked to search its subtree.
     */
    public static GameObject findObjectWithUniqueGUID(OHString uniqueGUID, World world) {
        if (world != null && uniqueGUID != null) {
            for (int i = 0; i < world.objects.size(); i++) {
                GameObject obj = world.objects.get(i);
                if (obj != null) {
                    if (obj.getGuid().compareUniqueGUID(uniqueGUID)) {
                        return obj;
                    } else {
                        obj = ObjectUtils.findSGUIDInChilds(obj, uniqueGUID);
                        if (obj != null) return obj;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Each root's whole subtree is handed to ObjectUtils, and the first non-null component found
     * is returned.
     */
    public static Component findComponentWithUniqueGUID(OHString uniqueGUID, World world) {

        if (world != null && uniqueGUID != null) {

            for (int i = 0; i < world.objects.size(); i++) {
                GameObject obj = world.objects.get(i);
                if (obj != null) {
                    Component component = ObjectUtils.findUniqueComponentGUIDInChilds(obj, uniqueGUID);
                    if (component != null) return component;
                }
            }

        }

        return null;
    }


    /**
     * Delegates per root object to ObjectUtils.generateSGUID; a null world is ignored.
     */
    public static void generateSGUID(World world) {
        if (world != null) {
            for (GameObject object : world.getObjects()) {
                ObjectUtils.generateSGUID(object);
            }
        }
    }


    /**
     * Collects runtime-side components of the given type from every object in the loaded world,
     * parents before children. If anything throws, for example when no world is loaded, the error
     * is printed and the components gathered so far are still returned.
     */
    public static ArrayList listAllComponents(String componentType) {
        ArrayList returnable = new ArrayList<>();

        try {
            for (GameObject obj : WorldController.loadedWorld.objects) {
                listComponentsFromChild(componentType, obj, returnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnable;
    }

    /**
     * Engine components are converted with toJAVARuntime. JavaComponents contribute their runtime
     * instance instead, and if getRuntimeComponent throws, that component is skipped silently.
     */
    private static void listComponentsFromChild(String componentType, GameObject object, ArrayList returnable) {
        for (Component component : object.findComponents(componentType)) {
            if (component.getType() != Component.Type.JavaComponent) {
                returnable.add(component.toJAVARuntime());
            } else {
                JavaComponent javaComponent = (JavaComponent) component;
                try {
                    returnable.add(javaComponent.getRuntimeComponent());
                } catch (Exception e) {

                }
            }
        }

        // Recursion depth follows the hierarchy depth, and children are visited after the parent's
        // own components.
        for (GameObject child : object.getChildren()) {
            listComponentsFromChild(componentType, child, returnable);
        }
    }

    /**
     * Class-based lookup: findComponents(Class) already yields JAVARuntime components, so no
     * conversion step is needed.
     */
    public static ArrayList listAllComponents(Class componentType) {
        ArrayList returnable = new ArrayList<>();

        try {
            for (GameObject obj : WorldController.loadedWorld.objects) {
                listComponentsFromChild(componentType, obj, returnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnable;
    }

    private static void listComponentsFromChild(Class componentType, GameObject object, ArrayList returnable) {
        for (JAVARuntime.Component component : object.findComponents(componentType)) {
            returnable.add(component);
        }

        for (GameObject child : object.getChildren()) {
            listComponentsFromChild(componentType, child, returnable);
        }
    }


    /**
     * Walks the loaded world's roots by index and uses ListTryGet.tryGet, skipping entries it
     * returns as null. Nothing happens when no world is loaded.
     */
    public static void reloadJavaRuntimes() {
        if (WorldController.loadedWorld != null) {
            List<GameObject> objects = WorldController.loadedWorld.objects;

            for (int i = 0; i < objects.size(); i++) {
                GameObject obj = ListTryGet.tryGet(i, objects);
                if (obj != null) {
                    reloadJavaRuntimes(obj);
                }
            }
        }
    }

    /**
     * Reloads each JavaComponent on the object first, then recurses into the children, so a
     * parent's scripts are reloaded before those of its descendants.
     */
    public static void reloadJavaRuntimes(GameObject object) {
        for (int i = 0; i < object.componentCount(); i++) {
            Component component = object.componentAt(i);
            if (component != null && component.getType() == Component.Type.JavaComponent) {
                JavaComponent javaComponent = (JavaComponent) component;
                javaComponent.reload();
            }
        }

        List<GameObject> objects = object.getChildren();
        for (int i2 = 0; i2 < objects.size(); i2++) {
            GameObject child = ListTryGet.tryGet(i2, objects);
            if (child != null) {
                reloadJavaRuntimes(child);
            }
        }
    }

}
