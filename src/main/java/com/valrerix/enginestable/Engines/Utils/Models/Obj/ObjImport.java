package com.valrerix.enginestable.Engines.Utils.Models.Obj;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads ".obj" files (de.javagl obj) from the project or from the app's assets, as triangles with
 * one index per vertex (positions, UVs and normals share the index), ready for ObjConverter.
 */
public class ObjImport {

    /**
     * The folder an OBJ is extracted to: "Models/car.obj" gives "Models/car.meta".
     */
    public static String getModelFolder(String path) {
        return StringUtils.removeExtension(path) + ".meta";
    }

    /**
     * path relative to the loaded project (an absolute path is taken as it is). Null when the
     * file can't be read.
     */
    public Obj loadFromProject(String path) {
        File file = new File(path);
        if (!file.isAbsolute() || !file.exists()) {
            file = new File(ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + path);
        }
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * path inside the app's assets. Null when it can't be read.
     */
    public Obj loadFromEngine(String path) {
        try (InputStream in = Main.getContext().getAssets().open(path)) {
            return read(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Obj read(InputStream in) throws IOException {
        return ObjUtils.convertToRenderable(ObjReader.read(in));
    }
}
