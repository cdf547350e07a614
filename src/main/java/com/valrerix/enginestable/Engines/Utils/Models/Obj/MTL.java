package com.valrerix.enginestable.Engines.Utils.Models.Obj;

import de.javagl.obj.Mtl;
import de.javagl.obj.MtlReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The materials of an OBJ's ".mtl" library.
 */
public class MTL {

    public final List<Mtl> materials = new ArrayList<>();

    public MTL(InputStream in) throws IOException {
        materials.addAll(MtlReader.read(in));
    }

    /**
     * The material of that name, or null.
     */
    public Mtl find(String name) {
        for (Mtl m : materials) {
            if (m.getName().equals(name)) return m;
        }
        return null;
    }
}
