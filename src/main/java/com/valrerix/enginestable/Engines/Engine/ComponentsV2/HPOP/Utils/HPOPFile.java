/*
 * Holds a list of HPO entries, plus transient bake data (vertices and renderers) whose lists are
 * created lazily on first access. saveAll writes the whole object as JSON using the exporter's
 * shared Gson builder. saveWithouBake instead builds its own Gson that writes only
 * Expose-annotated fields and skips any field named bakeVertexes. Both return false only when an
 * OutOfMemoryError occurs; any other failure propagates to the caller. toJAVARuntime caches a
 * single HPOPData wrapper.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils;

import JAVARuntime.HPOPData;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

import java.io.Serializable;
import java.util.ArrayList;

public class HPOPFile implements Serializable {
    @Expose
    public ArrayList<HPO> hpos;
    /**
     * Transient, so Java serialization skips it. It is filled through addVertex.
     */
    public transient ArrayList<Vertex> bakeVertexes;
    private transient ArrayList<ModelRenderer> bakeRenderer;
    HPOPData run;

    public HPOPFile() {

    }

    /**
     * Keeps the caller's list object itself rather than a copy.
     */
    public HPOPFile(ArrayList<HPO> hpos) {
        this.hpos = hpos;
    }


    /**
     * Creates an empty list on demand so callers never receive null, including after
     * setHpos(null).
     */
    public ArrayList<HPO> getHpos() {
        if (hpos == null) {
            hpos = new ArrayList<>();
        }
        return hpos;
    }

    public void setHpos(ArrayList<HPO> hpos) {
        this.hpos = hpos;
    }

    public ArrayList<Vertex> getBakeVertexes() {
        if (bakeVertexes == null) {
            bakeVertexes = new ArrayList<>();
        }
        return bakeVertexes;
    }

    public ArrayList<ModelRenderer> getBakeRenderer() {
        if (bakeRenderer == null) {
            bakeRenderer = new ArrayList<>();
        }
        return bakeRenderer;
    }

    public void addVertex(Vertex vertex) {
        // Called for its side effect of creating the list when it is null.
        getBakeVertexes();
        bakeVertexes.add(vertex);
    }

    public HPOPData toJAVARuntime() {
        if (run == null) {
            run = new HPOPData(this);
        }
        return run;
    }

    /**
     * Returns true once exportJson returns. Running out of memory while building or writing the
     * JSON gives false; any other exception propagates.
     */
    public static boolean saveAll(HPOPFile hpopfile, String file, Context context) {
        try {
            String json = Core.classExporter.getBuilder().toJson(hpopfile);
            Core.classExporter.exportJson(file, json, context);
            return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveWithouBake(HPOPFile hpopfile, String file, String assetsFile, Context context) {
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // Matching by name skips a field called bakeVertexes in any class that
                            // is serialized, not just in this one.
                            if (f.getName().equals("bakeVertexes")) return true;
                            return false;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            // No whole class is skipped; only the Expose filter and the name check
                            // above decide which fields are written.
                            return false;
                        }
                    }).create();

            String json = gson.toJson(hpopfile);
            Core.classExporter.exportJson(file, json, context);
            return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }
}
