/*
 * Keeps a process-wide registry of materials as weak references, so being registered does not keep
 * a material alive. Load, add and lookup paths scan the list for a live entry with the same file
 * or identity before appending. Each frame, preRender runs every live material's preRender. It
 * then makes a possibly parallel pass that queues collected or unlinked file-backed entries, and
 * finally drains that queue out of materials. Listeners registered at class load pin live
 * materials across a world reload and empty all three lists on a project swap.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import android.os.Build;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.World.WorldLoadReferenceHandler;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialManager {

    /**
     * Every access holds this list's monitor. Entries can point at collected materials until a
     * preRender pass removes them.
     */
    public static final List<MaterialReference> materials = new ArrayList<>();
    /**
     * Filled only by parallelPreRender, and emptied at the end of the same preRender call while
     * that call holds this list's monitor.
     */
    public static final List<MaterialReference> toDeleteReferences = new ArrayList<>();
    /**
     * Guards adds to toDeleteReferences from parallel pass workers.
     */
    private static final Object toDeleteAddLock = new Object();

    static {
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {
            @Override
            public void beforeDestroy() {
                // Pins every live material before teardown, so the weak entries cannot lose them
                // during the reload.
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

        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                // Each list is locked and cleared on its own; no two of these locks are held at
                // once here.
                synchronized (materials) {
                    materials.clear();
                }
                synchronized (toDeleteReferences) {
                    toDeleteReferences.clear();
                }
                synchronized (solidReferences) {
                    solidReferences.clear();
                }
            }
        });
    }

    /**
     * Strong references that pin materials from storeSolidReferences until clearSolidReferences;
     * resetSolidReferences reads this list but leaves it filled.
     */
    public static final List<Material> solidReferences = new ArrayList<>();

    public static void storeSolidReferences() {
        // Takes solidReferences before materials, the same nesting order resetSolidReferences
        // uses.
        synchronized (solidReferences) {
            solidReferences.clear();

            synchronized (materials) {
                for (int i = 0; i < materials.size(); i++) {
                    MaterialReference ref = materials.get(i);
                    // Collected entries are skipped. With three references of which one was
                    // collected, solidReferences ends with two materials.
                    if (ref != null && ref.weakTest()) {
                        Material t = ref.get();
                        if (t != null) {
                            solidReferences.add(t);
                        }
                    }
                }
            }
        }
    }

    public static void resetSolidReferences() {
        synchronized (solidReferences) {
            synchronized (materials) {
                // Old references are discarded, so afterwards materials holds one fresh weak
                // reference per pinned material, in pinned order.
                materials.clear();
                for (int i = 0; i < solidReferences.size(); i++) {
                    Material t = solidReferences.get(i);
                    materials.add(new MaterialReference(t));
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
     * Holds materials and then toDeleteReferences for all three phases. Each phase has its own
     * try, so an exception is printed and the next phase still runs, though it ends the rest of
     * that phase's loop.
     */
    public static void preRender() {
        synchronized (materials) {
            synchronized (toDeleteReferences) {
                try {
                    for (int i = 0; i < materials.size(); i++) {
                        MaterialReference reference = materials.get(i);
                        if (reference.validate()) {
                            Material mat = reference.get();
                            if (mat != null) {
                                mat.preRender();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Collection.parallelStream needs API level 24, so older devices do the same
                    // per-reference work sequentially on this thread.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        for (int i = 0; i < materials.size(); i++) {
                            parallelPreRender(materials.get(i));
                        }
                    } else {
                        // Workers cannot lock toDeleteReferences, because this thread holds that
                        // monitor while forEach waits for them; that is why they add under
                        // toDeleteAddLock.
                        materials.parallelStream().forEach((reference) -> {
                            parallelPreRender(reference);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The size is read once and the head is removed that many times.
                    // materials.remove matches by equals, which MaterialReference leaves as
                    // identity, so only the exact queued reference is dropped.
                    int size = toDeleteReferences.size();

                    for (int i = 0; i < size; i++) {
                        MaterialReference r = toDeleteReferences.remove(0);
                        materials.remove(r);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A queued reference stays in materials until preRender drains the queue after this pass.
     */
    private static void parallelPreRender(MaterialReference ref) {
        Material mat = ref.get();
        if (mat != null) {
            boolean toRemove = false;

            // Paths beginning with @ are never queued here. For example, file "a.mat" with both
            // counts at 0 is queued, while "@a" with both at 0 keeps rendering.
            if (mat.file != null && !mat.file.startsWith("@") && mat.linkMRCount() == 0 && mat.linkSMRCount() == 0) { // file-backed material no longer linked to any renderer
                synchronized (toDeleteAddLock) {
                    toDeleteReferences.add(ref);
                }
                // Cleared before the entry is actually removed, and parallelPreRender is skipped
                // for this material this frame.
                mat.isOnController = false;
                toRemove = true;
            }

            if (!toRemove) {
                mat.parallelPreRender();
            }
        } else {
            synchronized (toDeleteAddLock) {
                toDeleteReferences.add(ref);
            }
        }
    }

    /**
     * Normalizes the path and returns the first live material whose file equals it exactly, or
     * null; materials with a null file never match.
     */
    public static Material findMaterial(String expectedFile) {
        expectedFile = StringUtils.fixPath(expectedFile);

        synchronized (materials) {
            for (int i = 0; i < materials.size(); i++) {
                MaterialReference re = materials.get(i);
                if (re != null && re.weakTest()) {
                    Material mat = re.get();
                    if (mat != null) {
                        if (mat.file != null && mat.file.equals(expectedFile)) {
                            return mat;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a live registered material for the normalized path if one exists. Otherwise it
     * deserializes the JSON, marks the result saveable and registers it, and returns null when
     * deserialization yields null.
     */
    public static Material load(String txt) {
        txt = StringUtils.fixPath(txt);

        Material findMaterial = findMaterial(txt);

        if (findMaterial != null) {
            return findMaterial;
        }

        String matString = Core.classExporter.loadJson(txt, Main.getContext());

        Material mat = Material.deserialize(matString);
        if (mat != null) {
            mat.file = txt;
            mat.saveable = true;
            mat.onLoaded();

            synchronized (materials) {
                // Only a weak reference is kept, so the caller must hold the result or it may be
                // collected and dropped by a later preRender.
                materials.add(new MaterialReference(mat));
            }

            mat.isOnController = true;

            return mat;
        } else {
            System.out.println("Failed to load material " + txt);
        }

        return null;
    }

    public static Material addMaterial(Material material) {
        return addMaterial(material, false);
    }

    /**
     * A material with no file, or a call with forceIgnoreCheck, is appended without any scan, so
     * the same instance can be registered twice. Otherwise a live entry with an equal file wins.
     */
    public static Material addMaterial(Material material, boolean forceIgnoreCheck) {
        if (material.file == null || material.file.isEmpty() || forceIgnoreCheck) {
            synchronized (materials) {
                materials.add(new MaterialReference(material));
            }
            material.isOnController = true;
            return material;
        }

        synchronized (materials) {
            for (int i = 0; i < materials.size(); i++) {
                MaterialReference r = materials.get(i);
                if (r != null && r.weakTest()) {
                    Material material1 = r.get();
                    if (material1 != null) {
                        // The existing material is returned instead; the argument is not
                        // registered and its isOnController is left unchanged.
                        if (material.file.equals(material1.file)) {
                            return material1;
                        }
                    }
                }
            }
        }
        synchronized (materials) {
            materials.add(new MaterialReference(material));
        }
        material.isOnController = true;
        return material;
    }

    /**
     * Matches by identity among live entries, but reports false for a material with a null or
     * empty file even when it is registered.
     */
    public static boolean exist(Material material) {
        if (material.file == null || material.file.isEmpty()) {
            return false;
        }

        synchronized (materials) {
            for (int i = 0; i < materials.size(); i++) {
                MaterialReference r = materials.get(i);
                if (r != null && r.weakTest()) {
                    Material material1 = r.get();
                    if (material1 != null) {
                        if (material1 == material) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the material was already present, and false after inserting it. Because
     * exist is false for fileless materials, each call appends another entry for them.
     */
    public static boolean existInsert(Material material) {
        if (!exist(material)) {
            synchronized (materials) {
                materials.add(new MaterialReference(material));
            }
            material.isOnController = true;
            return false;
        } else {
            return true;
        }
    }

    public static void saveMaterials() {
        synchronized (materials) {
            for (int i = 0; i < materials.size(); i++) {
                MaterialReference r = materials.get(i);
                if (r != null && r.weakTest()) {
                    Material m = r.get();
                    if (m != null) {
                        if (m.saveable) {
                            // Serialization and export run while materials is locked, so other
                            // registry calls wait for the whole save.
                            String mAsString = m.serializeToString(Main.getContext());
                            Core.classExporter.exportJson(m.file, mAsString, Main.getContext());
                        }
                    }
                }
            }
        }
    }
}
