package com.valrerix.enginestable.Engines.Engine.Vertex.Manager;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexSerializer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of loaded meshes by file (weakly held, so an unused mesh can be collected). Each frame
 * preUpdate() runs the pending TBN and bounds work of the registered meshes.
 */
public class VertexManager {
    private static final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        final String file;
        final WeakReference<Vertex> vertex;

        Entry(String file, Vertex vertex) {
            this.file = file;
            this.vertex = new WeakReference<>(vertex);
        }
    }

    /**
     * Reads a ".vertex" file from the project (or the assets when asset is set). Unless reload is
     * set, an already registered mesh of that file is returned. Null when the file can't be read.
     */
    public static Vertex importVertex(String path, boolean asset, boolean reload, VertexSerializer.DeserializeProgress progress) {
        String key = asset ? "@@ASSET@@" + path : path;
        if (!reload) {
            Vertex found = findVertex(key);
            if (found != null) return found;
        }

        Vertex vertex;
        if (asset) {
            try (InputStream in = Main.getContext().getAssets().open(path)) {
                vertex = VertexSerializer.deserializeFile(in, progress);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            vertex = VertexSerializer.deserializeFile(new File(ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + path), progress);
        }
        if (vertex == null) return null;

        vertex.file = key;
        vertex.apply();
        addVertex(key, vertex);
        return vertex;
    }

    /**
     * Registers vertex under file, replacing the mesh registered there before.
     */
    public static void addVertex(String file, Vertex vertex) {
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).file.equals(file)) entries.remove(i);
            }
            entries.add(new Entry(file, vertex));
        }
    }

    /**
     * Registers without looking for an earlier entry of the same file.
     */
    public static void addVertexDirect(String file, Vertex vertex) {
        synchronized (entries) {
            entries.add(new Entry(file, vertex));
        }
    }

    public static void addVertexDirect(OHString file, Vertex vertex) {
        addVertexDirect(file.toString(), vertex);
    }

    public static Vertex findVertex(String file) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                if (!entry.file.equals(file)) continue;
                Vertex vertex = entry.vertex.get();
                if (vertex != null) return vertex;
            }
        }
        return null;
    }

    public static void remove(Vertex vertex) {
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Vertex registered = entries.get(i).vertex.get();
                if (registered == null || registered == vertex) entries.remove(i);
            }
        }
    }

    /**
     * Drops collected meshes and runs the pending work of the others.
     */
    public static void preUpdate() {
        List<Vertex> alive = new ArrayList<>();
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Vertex vertex = entries.get(i).vertex.get();
                if (vertex == null) {
                    entries.remove(i);
                } else {
                    alive.add(vertex);
                }
            }
        }
        for (int i = 0; i < alive.size(); i++) {
            alive.get(i).update();
        }
    }

    /**
     * The meshes of a lost context are forgotten; later loads read them again.
     */
    public static void lostContext() {
        synchronized (entries) {
            entries.clear();
        }
    }
}
