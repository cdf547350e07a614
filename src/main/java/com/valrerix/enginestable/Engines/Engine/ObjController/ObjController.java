/*
 * Loads OBJ models into engine Vertex meshes and keeps a static cache keyed by file path, so
 * repeated imports of a path return the same mesh while its reference still holds. Cache entries
 * are VertexReference objects, and update drops any entry whose validate fails. Around a world
 * reload, the listeners snapshot live entries into solidReferences before destruction and rebuild
 * the cache from them afterwards; a project swap clears all three lists and lostContext clears
 * two. Each list is guarded by synchronizing on itself, and nested locks are taken as
 * solidReferences then objs, or objs then toDelete.
 */
package com.valrerix.enginestable.Engines.Engine.ObjController;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Engines.Engine.Vertex.Manager.VertexManager;
import com.valrerix.enginestable.Engines.Engine.Vertex.References.VertexReference;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.WorldLoadReferenceHandler;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Models.Obj.ObjImport;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ObjController {

    /**
     * Cache of loaded models; every access locks on this list.
     */
    private static final List<VertexReference> objs = new ArrayList<>(0);
    /**
     * Used only inside update to collect invalid entries, which are then removed together after
     * the index loop instead of during it.
     */
    private static final List<VertexReference> toDelete = new ArrayList<>(0);

    /**
     * Path and mesh pairs that carry cache entries across a world reload. storeSolidReferences
     * fills it and resetSolidReferences reads it.
     */
    public static final List<SolidRef> solidReferences;

    static {
        // World lifecycle hooks: snapshot before destroy, rebuild after reload, drop the snapshot
        // on clear.
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {

            @Override
            public void beforeDestroy() {
                storeSolidReferences();
            }

            @Override
            public void afterReload() {
                resetSolidReferences();
            }

            @Override
            public void clear() {
                clearSolidReferences();
            }
        });

        // On a project swap, each list is emptied under its own lock, one after another.
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                synchronized (objs) {
                    objs.clear();
                }

                synchronized (toDelete) {
                    toDelete.clear();
                }

                synchronized (solidReferences) {
                    solidReferences.clear();
                }
            }
        });

        solidReferences = new ArrayList<>();
    }

    /**
     * Holds a mesh and its path directly, so an entry survives between storeSolidReferences and
     * resetSolidReferences.
     */
    public static class SolidRef {
        public OHString path;
        public Vertex vertex;

        public SolidRef(OHString path, Vertex vertex) {
            this.path = path;
            this.vertex = vertex;
        }
    }

    /**
     * Replaces the snapshot with one SolidRef for each cache entry whose weakTest passes; entries
     * that fail are not carried over.
     */
    public static void storeSolidReferences() {
        synchronized (solidReferences) {
            solidReferences.clear();
            synchronized (objs) {
                for (int i = 0; i < objs.size(); i++) {
                    VertexReference vertexRef = objs.get(i);
                    if (vertexRef.weakTest()) {
                        solidReferences.add(new SolidRef(vertexRef.getFile(), vertexRef.get()));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the cache from the snapshot. The snapshot is kept, so repeating this call rebuilds
     * the same entries until clearSolidReferences runs.
     */
    public static void resetSolidReferences() {
        synchronized (solidReferences) {
            synchronized (objs) {
                objs.clear();
                for (int i = 0; i < solidReferences.size(); i++) {
                    SolidRef solidRef = solidReferences.get(i);
                    objs.add(new VertexReference(solidRef.vertex, solidRef.path));
                }
            }
        }
    }

    public static void clearSolidReferences() {
        synchronized (solidReferences) {
            solidReferences.clear();
        }
    }

    /**
     * Collects entries that fail validate, removes them all at once, then empties toDelete so the
     * next update starts clean.
     */
    public static void update() {
        synchronized (objs) {
            synchronized (toDelete) {

                for (int i = 0; i < objs.size(); i++) {
                    VertexReference vertexRef = objs.get(i);

                    if (!vertexRef.validate()) {
                        toDelete.add(vertexRef);
                    }
                }

                if (!toDelete.isEmpty()) {
                    objs.removeAll(toDelete);
                    toDelete.clear();
                }
            }
        }
    }

    /**
     * Empties the cache and the scratch list under separate locks; the reload snapshot is left
     * untouched.
     */
    public static void lostContext() {
        synchronized (objs) {
            objs.clear();
        }

        synchronized (toDelete) {
            toDelete.clear();
        }
    }

    /**
     * Rejects null or empty paths before and after fixPath, then returns a cached mesh when one
     * matches. Otherwise it loads the model. With lookInEngine set it tries the engine copy first
     * and falls back to the project copy when conversion yields null.
     */
    public static Vertex importObj(String p, boolean lookInEngine) {
        if (p == null || p.isEmpty()) {
            throw new InvalidFilePath();
        }
        p = StringUtils.fixPath(p);
        OHString path = new OHString(p);
        if (path.isEmpty()) {
            throw new InvalidFilePath();
        }

        List<VertexReference> loadedObjs;

        // The first entry whose compareFile matches and whose weakTest passes is returned.
        synchronized (loadedObjs = objs) {
            if (!loadedObjs.isEmpty()) {
                for (int i = 0; i < objs.size(); i++) {
                    VertexReference lobs = objs.get(i);
                    if (lobs.compareFile(path)) {
                        if (lobs.weakTest()) {
                            return lobs.get();
                        }
                    }
                }
            }
        }

        Vertex vertexes;

        if (!lookInEngine) {
            vertexes = ObjConverter.toVertex(new ObjImport().loadFromProject(p));
        } else {
            vertexes = ObjConverter.toVertex(new ObjImport().loadFromEngine(p));
            if (vertexes == null) {
                vertexes = ObjConverter.toVertex(new ObjImport().loadFromProject(p));
            }
        }

        // Registers the result in the cache under path.clone(). The VertexManager registration
        // below happens only for a non-null mesh.
        synchronized (loadedObjs = objs) {
            loadedObjs.add(new VertexReference(vertexes, path.clone()));
        }

        if (vertexes != null) {
            VertexManager.addVertexDirect(path, vertexes);
        }

        return vertexes;
    }
}
