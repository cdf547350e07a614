/*
 * Creates, copies and packages files in the loaded project for the Files panel. Most public
 * Show*Popup methods call askName, either directly or through askJava. askName asks for a name,
 * checks it, resolves the target with inProject, and passes it to run. run creates the parent
 * folder, calls the Creator and reports through PopupCallbacks (onSucess or onError, with a toast
 * on failure). OBJ extraction turns a model into a vertex file, a material and a prefab. Exports
 * build a file set in packageFiles, which can follow dependencies by scanning file text for
 * project-relative paths, and zip it in writePackage. Paths move between the project-relative and
 * absolute forms through inProject and relative, both based on the loaded project's location.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjController.ObjConverter;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexSerializer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.FragmentShaderScript;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.VertexShaderScript;
import com.valrerix.enginestable.Engines.Utils.IOFileLoader;
import com.valrerix.enginestable.Engines.Utils.Models.Obj.ObjImport;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Project.FileUtils;

import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.ThermalFlow.Language.Java.JavaRuntimeProvider;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.javagl.obj.Obj;

/**
 * The Files panel's file actions: each Show*Popup asks for a name, then creates that kind of file
 * in the given folder of the loaded project (folders are relative to the project) and reports to
 * the PopupCallbacks. Also duplicates files, extracts OBJ models, installs plugins and exports
 * packages (zips written to the exported packages directory).
 */
public class CreateFilesUtils {

    /**
     * Writes the new file; returns false when it could not be written.
     */
    private interface Creator {
        /**
         * The target's parent folder has already been created by run. Returning false and throwing
         * both end up reported as a failure.
         */
        boolean create(File target, String name) throws Exception;
    }

    //region Helpers

    private static String projectLocation(Context context) {
        return ProjectController.getLoadedProjectLocation(context);
    }

    /**
     * Absolute file of a project-relative path ("Files/a.mat" or "/Files/a.mat").
     */
    private static File inProject(Context context, String relative) {
        String location = projectLocation(context);
        // A path that already starts with the project location is used as it is. Any other path is
        // joined under the project, and doubled slashes are collapsed. With location "/p",
        // "/Files/a.mat" first becomes "/p//Files/a.mat" and then "/p/Files/a.mat".
        if (relative.startsWith(location)) return new File(relative);
        return new File((location + "/" + relative).replace("//", "/"));
    }

    /**
     * Project-relative path of an absolute file, without a leading "/".
     */
    private static String relative(Context context, File file) {
        // The location text is removed from the absolute path and the leading slashes are
        // stripped. With location "/p", "/p/Files/a.mat" becomes "/Files/a.mat" and then
        // "Files/a.mat".
        String path = file.getAbsolutePath().replace(projectLocation(context), "");
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    private static boolean isValidName(String name) {
        // The name must stay a single entry inside the chosen folder. Separators, "." and ".."
        // would point to another folder or to the folder itself.
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.equals(".") && !name.equals("..");
    }

    /**
     * Asks for a name, then runs the creator on folder/name + extension. An empty, invalid or
     * existing name keeps the dialog open with an error.
     */
    private static void askName(final Context context, String tittle, String defaultName, final String folder, final String extension, final PopupCallbacks callbacks, final Creator creator) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        input.setText(defaultName);

        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(tittle);
        dialog.setCustomView(input);
        dialog.setConfirmText(new MLString("Create", "Criar").toString());
        dialog.setCancelText(new MLString("Cancel", "Cancelar").toString());
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                String name = input.getText().toString().trim();
                // A typed extension is dropped so that it is not doubled. The typed name is
                // lowercased for the check, but the extension is not. With ".png", "Sky.PNG"
                // becomes "Sky", because exactly extension.length() characters are cut.
                if (extension != null && !extension.isEmpty() && name.toLowerCase().endsWith(extension)) {
                    name = name.substring(0, name.length() - extension.length());
                }
                // Returning without dismissing keeps the dialog open, so the user can correct the
                // name.
                if (!isValidName(name)) {
                    input.setError(new MLString("Invalid name", "Nome inválido").toString());
                    return;
                }
                // A null extension adds nothing, and the folder popup passes "" for the same
                // effect. For example, folder "Files", name "Sky" and ".png" resolve to the
                // project's Files/Sky.png.
                File target = inProject(context, folder + "/" + name + (extension == null ? "" : extension));
                // The existence check happens before the dialog closes, so a creator normally
                // never sees an existing target.
                if (target.exists()) {
                    input.setError(new MLString("This file already exists", "Esse arquivo já existe").toString());
                    return;
                }
                // The dialog is dismissed first, and the creator then runs synchronously inside
                // this click handler.
                dialog.dismissWithAnimation();
                run(context, target, name, callbacks, creator);
            }
        });
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    private static void run(Context context, File target, String name, PopupCallbacks callbacks, Creator creator) {
        boolean success;
        try {
            File parent = target.getParentFile();
            // The parent folder is made here so that no creator has to make its own. The result of
            // mkdirs is ignored, so a failure only shows up when the creator tries to write.
            if (parent != null && !parent.exists()) parent.mkdirs();
            success = creator.create(target, name);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Each run calls exactly one of onSucess or onError, and a failure also shows a toast
        // naming the target file.
        if (success) {
            callbacks.onSucess();
        } else {
            Toast.makeText(context, new MLString("Could not create ", "Não foi possível criar ").toString() + target.getName(), Toast.LENGTH_SHORT).show();
            callbacks.onError();
        }
    }

    private static boolean writeText(File target, String text) throws IOException {
        IOFileLoader.exportTextToFile(text, target);
        // Success is judged by the file existing after the export, not by a value returned from
        // the loader.
        return target.exists();
    }

    /**
     * Turns a typed name into a Java class name: "my player" gives "MyPlayer".
     */
    private static String className(String name) {
        // Letters, digits and '_' are kept, and any other character is dropped and capitalises the
        // next kept one; later characters keep their case. For example, "2d-map" gives "2dMap",
        // and the check below then turns it into "_2dMap".
        StringBuilder builder = new StringBuilder();
        boolean upper = true;
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_') {
                builder.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            } else {
                upper = true;
            }
        }
        // A Java identifier cannot be empty or start with a digit, so "" and names such as "2dMap"
        // get a leading underscore.
        if (builder.length() == 0 || Character.isDigit(builder.charAt(0))) builder.insert(0, '_');
        return builder.toString();
    }

    /**
     * Java source files are named after their class.
     */
    private static void askJava(final Context context, String tittle, String defaultName, String folder, PopupCallbacks callbacks, final JavaTemplate template) {
        askName(context, tittle, defaultName, folder, FormatDictionaries.JAVA, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) throws Exception {
                // The class name, not the typed name, names the file. Typing "my player" makes
                // askName check "my player" plus the extension, and here "MyPlayer" plus the
                // extension is written.
                String clazz = className(name);
                File file = new File(target.getParentFile(), clazz + FormatDictionaries.JAVA);
                // askName checked the typed name, so the derived class file is checked again here.
                // If it already exists, run reports an error.
                if (file.exists()) return false;
                return writeText(file, template.source(clazz));
            }
        });
    }

    /**
     * Builds a class's source from its final class name.
     */
    private interface JavaTemplate {
        String source(String className);
    }

    /**
     * A script's first lines: it is the user's own class whatever its name, and Math in it is the
     * engine's (a single-type import comes before java.lang), unless the script is Math itself.
     */
    private static String imports(String className) {
        // In Java, a single-type import may not share its simple name with a top-level type
        // declared in the same file, so a script named Math gets no Math import.
        return "import JAVARuntime.*;\n" + (className.equals("Math") ? "" : "import JAVARuntime.Math;\n") + "\n";
    }

    //endregion

    //region New files

    public static void ShowNewFolderPopup(Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New folder", "Nova pasta").toString(), "Folder", folder, "", callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                // The parent already exists through run, so this creates only the new folder. It
                // returns false if the folder could not be made.
                return target.mkdirs();
            }
        });
    }

    public static void ShowNewJavaPopup(Context context, String folder, PopupCallbacks callbacks) {
        askJava(context, new MLString("New Java script", "Novo script Java").toString(), "NewScript", folder, callbacks, new JavaTemplate() {
            @Override
            public String source(String c) {
                // A Component with empty start and repeat methods; the /// lines are kept in the
                // generated source as comments for the user.
                return imports(c)
                        + "public class " + c + " extends Component {\n\n"
                        + "    /// Run only once\n"
                        + "    @Override\n"
                        + "    public void start() {\n"
                        + "    }\n\n"
                        + "    /// Repeat every frame\n"
                        + "    @Override\n"
                        + "    public void repeat() {\n"
                        + "    }\n"
                        + "}\n";
            }
        });
    }

    public static void ShowNewThermalFlowPopup(final Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New ThermalFlow", "Novo ThermalFlow").toString(), "NewThermalFlow", folder, FormatDictionaries.THERMALFLOW, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                ThermalFlowScript script = new ThermalFlowScript();
                // The template is loaded into the script before it is serialized, so the new file
                // starts with its contents rather than an empty script.
                new JavaRuntimeProvider().loadTemplate(script);
                // exportJson is given the project-relative path of the target, not the absolute
                // File.
                return Core.classExporter.exportJson(relative(context, target), script.serialize(context), context);
            }
        });
    }

    public static void ShowNewNS2Popup(final Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New NodeScript", "Novo NodeScript").toString(), "NewNodeScript", folder, FormatDictionaries.NODESCRIPT_V2, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                // A new, empty NodeScriptV2 is serialized as the file's whole content.
                return Core.classExporter.exportJson(relative(context, target), new NodeScriptV2().serialize(), context);
            }
        });
    }

    /**
     * A Java helper that links a vertex and a fragment shader into a program.
     */
    public static void ShowNewShaderUtilityPopup(Context context, String folder, PopupCallbacks callbacks) {
        askJava(context, new MLString("New shader creation utility", "Novo utilitário de shader").toString(), "ShaderUtility", folder, callbacks, new JavaTemplate() {
            @Override
            public String source(String c) {
                // A static helper that chains the same Shader.Builder steps as the shader
                // components, but takes both stages as parameters.
                return imports(c)
                        + "public class " + c + " {\n\n"
                        + "    /// Compiles and links the two stages into a program\n"
                        + "    public static Shader create(VertexShader vertex, FragmentShader fragment) {\n"
                        + "        return new Shader.Builder()\n"
                        + "                .setVertexCode(vertex)\n"
                        + "                .setFragmentCode(fragment)\n"
                        + "                .createProgram()\n"
                        + "                .compileVertex()\n"
                        + "                .compileFragment()\n"
                        + "                .create();\n"
                        + "    }\n"
                        + "}\n";
            }
        });
    }

    /**
     * A GLSL vertex stage that passes texCoord through as uv and transforms position by mvpMatrix.
     * It is shared by the Java shader templates and by new vertex shader files.
     */
    private static final String VERTEX_SOURCE = "uniform mat4 mvpMatrix;\n"
            + "attribute vec4 position;\n"
            + "attribute vec2 texCoord;\n"
            + "varying vec2 uv;\n\n"
            + "void main() {\n"
            + "    uv = texCoord;\n"
            + "    gl_Position = mvpMatrix * position;\n"
            + "}\n";

    /**
     * A GLSL fragment stage that paints every fragment with the uniform color. GLSL ES fragment
     * shaders have no default float precision, so the precision line is required.
     */
    private static final String FRAGMENT_SOURCE = "precision mediump float;\n"
            + "uniform vec4 color;\n"
            + "varying vec2 uv;\n\n"
            + "void main() {\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    /**
     * A Java string literal of a GLSL source, one line per source line.
     */
    private static String javaLiteral(String source) {
        StringBuilder builder = new StringBuilder();
        // split drops trailing empty strings, so the final newline of the source adds no empty
        // line to the literal.
        String[] lines = source.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // The first line opens the literal and later lines continue it with "+". Each line
            // gets an escaped \n and has its quotes escaped. For example, "a\nb\n" becomes a first
            // line containing "a\n" and a second line starting with + that contains "b\n" and ends
            // with a semicolon.
            builder.append(i == 0 ? "            \"" : "          + \"").append(lines[i].replace("\"", "\\\"")).append("\\n\"");
            builder.append(i == lines.length - 1 ? ";\n" : "\n");
        }
        return builder.toString();
    }

    /**
     * The material and world shader popups share this body; they differ only in the /// comment
     * and the default name.
     */
    private static JavaTemplate shaderComponent(final String comment) {
        return new JavaTemplate() {
            @Override
            public String source(String c) {
                return imports(c)
                        + "/// " + comment + "\n"
                        + "public class " + c + " extends Component {\n\n"
                        + "    private static final String VERTEX =\n" + javaLiteral(VERTEX_SOURCE) + "\n"
                        + "    private static final String FRAGMENT =\n" + javaLiteral(FRAGMENT_SOURCE) + "\n"
                        + "    private Shader shader;\n\n"
                        + "    @Override\n"
                        + "    public void start() {\n"
                        + "        shader = new Shader.Builder()\n"
                        + "                .setVertexCode(VERTEX)\n"
                        + "                .setFragmentCode(FRAGMENT)\n"
                        + "                .createProgram()\n"
                        + "                .compileVertex()\n"
                        + "                .compileFragment()\n"
                        + "                .create();\n"
                        + "    }\n"
                        + "}\n";
            }
        };
    }

    public static void ShowNewShaderPopup(Context context, String folder, PopupCallbacks callbacks) {
        askJava(context, new MLString("New material shader", "Novo shader de material").toString(), "MaterialShader", folder, callbacks, shaderComponent("Material shader: the program that draws this object's material"));
    }

    public static void ShowNewWorldShaderPopup(Context context, String folder, PopupCallbacks callbacks) {
        askJava(context, new MLString("New world shader", "Novo shader de mundo").toString(), "WorldShader", folder, callbacks, shaderComponent("World shader: a program shared by the whole world"));
    }

    public static void ShowNewCameraFilterPopup(Context context, String folder, PopupCallbacks callbacks) {
        askJava(context, new MLString("New camera filter", "Novo filtro de câmera").toString(), "NewCameraFilter", folder, callbacks, new JavaTemplate() {
            @Override
            public String source(String c) {
                // A CameraFilter with empty start, preDraw and posDraw hooks.
                return imports(c)
                        + "public class " + c + " extends CameraFilter {\n\n"
                        + "    @Override\n"
                        + "    public void start() {\n"
                        + "    }\n\n"
                        + "    /// Before the camera image is drawn\n"
                        + "    @Override\n"
                        + "    public void preDraw() {\n"
                        + "    }\n\n"
                        + "    /// After the camera image is drawn\n"
                        + "    @Override\n"
                        + "    public void posDraw() {\n"
                        + "    }\n"
                        + "}\n";
            }
        });
    }

    public static void ShowNewVertexShaderPopup(Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New vertex shader", "Novo vertex shader").toString(), "VertexShader", folder, FormatDictionaries.VERTEX_GLSL, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) throws IOException {
                // The file holds the builder's JSON of a VertexShaderScript wrapping
                // VERTEX_SOURCE, not raw GLSL.
                return writeText(target, Core.classExporter.getBuilder().toJson(new VertexShaderScript(VERTEX_SOURCE)));
            }
        });
    }

    public static void ShowNewFragmentShaderPopup(Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New fragment shader", "Novo fragment shader").toString(), "FragmentShader", folder, FormatDictionaries.FRAGMENT_GLSL, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) throws IOException {
                // Same layout as the vertex shader file, wrapping FRAGMENT_SOURCE in a
                // FragmentShaderScript.
                return writeText(target, Core.classExporter.getBuilder().toJson(new FragmentShaderScript(FRAGMENT_SOURCE)));
            }
        });
    }

    /**
     * A module is a plain Java class of static helpers; the example has one method.
     */
    public static void ShowNewModulePopup(Context context, String folder, final boolean example, PopupCallbacks callbacks) {
        askJava(context, new MLString("New module", "Novo módulo").toString(), "NewModule", folder, callbacks, new JavaTemplate() {
            @Override
            public String source(String c) {
                // Without the example, body is empty and the generated class has no members.
                String body = example
                        ? "    /// Example: the distance between two points\n"
                        + "    public static float distance(Vector3 a, Vector3 b) {\n"
                        + "        return a.distance(b);\n"
                        + "    }\n"
                        : "";
                return imports(c)
                        + "public class " + c + " {\n\n"
                        + body
                        + "}\n";
            }
        });
    }

    public static void ShowMaterialPopup(final Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New material", "Novo material").toString(), "NewMaterial", folder, FormatDictionaries.MATERIAL, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                Material material = new Material();
                // The shader is updated before serializing, so the saved material includes
                // whatever updateShader sets.
                material.updateShader();
                return Core.classExporter.exportJson(relative(context, target), material.serializeToString(context), context);
            }
        });
    }

    public static void ShowAnimationPopup(final Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New animation", "Nova animação").toString(), "NewAnimation", folder, FormatDictionaries.ANIMATION, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                // A new, empty Animation's JSON is written at the project-relative path.
                return Core.classExporter.exportJson(relative(context, target), new Animation().toJson(), context);
            }
        });
    }

    public static void ShowHPOPPopup(final Context context, String folder, PopupCallbacks callbacks) {
        askName(context, "New HPOP", "NewHPOP", folder, FormatDictionaries.HPOP, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                // Both the save result and the file's existence must hold for success.
                return HPOPFile.saveAll(new HPOPFile(), relative(context, target), context) && target.exists();
            }
        });
    }

    public static void ShowTerrainData2Popup(Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New terrain data", "Novo terreno").toString(), "NewTerrain", folder, FormatDictionaries.TERRAINDATA_V2, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) throws IOException {
                // createNewFile returns false if the file already exists, which stops the creator
                // before anything is written.
                if (!target.createNewFile()) return false;
                TerrainData.createDefault().serializeToFile(target);
                // A file that is still empty after serializing counts as a failure.
                return target.length() > 0;
            }
        });
    }

    /**
     * A white 256x256 PNG.
     */
    public static void ShowTexturepopup(Context context, String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New texture", "Nova textura").toString(), "NewTexture", folder, ".png", callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) throws IOException {
                Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                try (FileOutputStream out = new FileOutputStream(target)) {
                    // PNG is lossless, so Android ignores the quality of 100. The result of
                    // compress is returned as success.
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    // The bitmap is recycled in finally, so its memory is freed even when writing
                    // throws.
                    bitmap.recycle();
                }
            }
        });
    }

    public static void ShowNewWorldPopup(final Context context, final String folder, PopupCallbacks callbacks) {
        askName(context, new MLString("New world", "Novo mundo").toString(), "NewWorld", folder, FormatDictionaries.WORLD, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) {
                // makeScene receives the folder with a leading and a trailing slash, plus the name
                // without its extension. A target in Worlds gives "/Worlds/". A target at the
                // project root gives "" and then "/", which already ends with a slash.
                String worldFolder = "/" + relative(context, target.getParentFile());
                if (!worldFolder.endsWith("/")) worldFolder += "/";
                return FileUtils.makeScene(worldFolder, name, context);
            }
        });
    }

    /**
     * Copies a file of the project next to itself under a new name (same extension).
     */
    public static void ShowDuplicatePopup(final Context context, String path, PopupCallbacks callbacks) {
        final File source = inProject(context, path);
        String ext = StringUtils.getExtensionName(source.getName());
        // The extension is normalized to start with "." whether or not getExtensionName includes
        // the dot. A name without an extension stays "".
        final String extension = ext.isEmpty() || ext.startsWith(".") ? ext : "." + ext;
        String folder = relative(context, source.getParentFile());
        // The folder is the source's own folder, so the copy lands next to it. The suggested name
        // is the source's base name followed by "_copy".
        askName(context, new MLString("Duplicate ", "Duplicar ").toString() + source.getName(), StringUtils.getFileName(source.getName(), true) + "_copy", folder, extension, callbacks, new Creator() {
            @Override
            public boolean create(File target, String name) throws IOException {
                // Only a regular file can be duplicated; a folder makes the creator fail.
                if (!source.isFile()) return false;
                try (InputStream in = new FileInputStream(source)) {
                    return FileUtils.copyInputStreamToFile(in, target);
                }
            }
        });
    }

    //endregion

    //region Models

    /**
     * Converts an OBJ to the engine's vertex file plus a prefab (a GameObject with a ModelRenderer
     * and a default material) in the model's .meta folder: "Models/car.obj" gives
     * "Models/car.meta/car.vertex", "car.mat" and "car.go".
     */
    private static boolean extractObj(Context context, String objPath) {
        Obj obj = new ObjImport().loadFromProject(objPath);
        // A failed load, a converter exception or a null vertex each end the extraction before
        // anything is written.
        if (obj == null) return false;
        Vertex vertex;
        try {
            vertex = ObjConverter.toVertex(obj);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        if (vertex == null) return false;

        String name = StringUtils.getFileName(objPath, true);
        // The path is passed through inProject and relative, so absolute and project-relative
        // forms both give the same model folder.
        String folder = ObjImport.getModelFolder(relative(context, inProject(context, objPath)));
        String vertexPath = folder + "/" + name + FormatDictionaries.VERTEX;
        // The vertex file is written first, and a failure stops before the material and the
        // prefab. Files written in earlier steps stay on disk if a later step fails.
        if (!VertexSerializer.serializeToFile(VertexSerializer.prepareProjectFile(vertexPath), vertex)) return false;

        // The material is created by WorldUtils in the model folder, and the path it returns is
        // what the renderer references.
        String materialPath = WorldUtils.createMaterial(name + FormatDictionaries.MATERIAL, folder);

        GameObject gameObject = new GameObject(name);
        gameObject.addComponent(new ModelRenderer(vertexPath, materialPath));
        // The prefab is saved next to the vertex and material files that its ModelRenderer points
        // to.
        return Core.classExporter.exportJson(folder, name + FormatDictionaries.OBJECT, gameObject.serialize().toString(), context);
    }

    public static void ShowObjExtractPopup(final Context context, final String objPath, final PopupCallbacks callbacks) {
        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(new MLString("Extract model?", "Extrair modelo?").toString());
        dialog.setContentText(objPath);
        dialog.setConfirmText("Ok");
        dialog.setCancelText(new MLString("Cancel", "Cancelar").toString());
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                // Extraction runs synchronously in the click handler, after the dialog starts
                // closing.
                if (extractObj(context, objPath)) {
                    callbacks.onSucess();
                } else {
                    Toast.makeText(context, new MLString("Failed to extract ", "Falha ao extrair ").toString() + objPath, Toast.LENGTH_SHORT).show();
                    callbacks.onError();
                }
            }
        });
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    /**
     * Extracts every OBJ in the folder and its subfolders; errors if any of them fails.
     */
    public static void ShowObjExtractFromFolderPopup(final Context context, final String folder, final PopupCallbacks callbacks) {
        final List<File> objs = new LinkedList<>();
        // The list is built once, before the dialog opens, so its size is shown to the user and
        // exactly these files are extracted on confirm.
        collect(inProject(context, folder), objs, FormatDictionaries.OBJ);

        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(new MLString("Extract all OBJ files?", "Extrair todos os arquivos OBJ?").toString());
        dialog.setContentText(objs.size() + " OBJ");
        dialog.setConfirmText("Ok");
        dialog.setCancelText(new MLString("Cancel", "Cancelar").toString());
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                boolean all = true;
                for (File obj : objs) {
                    // Extraction continues after a failure, so one bad OBJ does not block the
                    // rest. With no OBJ at all, all stays true and onSucess is called.
                    if (!extractObj(context, relative(context, obj))) all = false;
                }
                if (all) callbacks.onSucess();
                else callbacks.onError();
            }
        });
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    private static void collect(File folder, List<File> out, String format) {
        File[] files = folder.listFiles();
        // listFiles gives null for a path that is not a folder or cannot be read; that branch then
        // adds nothing.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out, format);
            else if (format == null || FormatDictionaries.formatMatch(f.getName(), format)) out.add(f);
        }
    }

    //endregion

    //region Plugins and packages

    /**
     * Copies a plugin file of the project into the editor's Plugins settings folder.
     */
    public static void installPlugin(Context context, String path, String name) {
        File source = inProject(context, path);
        // The plugin goes into the Plugins folder of the editor settings directory, not into the
        // project.
        File target = new File(Core.settingsController.editor.getSettingsDirectory(context) + "/Plugins/" + name);
        boolean installed = false;
        // isValidName keeps the plugin name a single entry under Plugins. Copying happens only
        // when the source is a regular file.
        if (source.isFile() && isValidName(name)) {
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source)) {
                installed = FileUtils.copyInputStreamToFile(in, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The outcome is reported only by a toast; this method takes no callbacks.
        Toast.makeText(context, installed
                ? new MLString("Plugin installed: ", "Plugin instalado: ").toString() + name
                : new MLString("Failed to install ", "Falha ao instalar ").toString() + name, Toast.LENGTH_SHORT).show();
    }

    /**
     * Zips the files into the exported packages directory with entries relative to the project.
     */
    private static boolean writePackage(Context context, Set<File> files, String fileName) {
        File target = new File(Core.settingsController.editor.getExportedPackagesDirectory(context), fileName);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        // Each file becomes one entry named by its project-relative path and is streamed in 8 KiB
        // chunks.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(relative(context, file)));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On any I/O error, the partly written zip is deleted, so no broken package is left
            // behind.
            target.delete();
            return false;
        }
    }

    /**
     * The files to export: the source (a file or all files of a folder) and, with dependencies, the
     * other project files whose project-relative path appears in one of them (textures of a
     * material, vertex of a prefab, ...), followed transitively.
     */
    private static Set<File> packageFiles(Context context, File source, boolean dependencies) {
        // A LinkedHashSet keeps the first-found order and removes duplicates. A source that is
        // neither a file nor a folder leaves the set empty, and callers treat an empty set as an
        // error.
        Set<File> files = new LinkedHashSet<>();
        if (source.isDirectory()) {
            List<File> inside = new LinkedList<>();
            collect(source, inside, null);
            files.addAll(inside);
        } else if (source.isFile()) {
            files.add(source);
        }
        if (!dependencies) return files;

        List<File> project = new LinkedList<>();
        // The whole project is listed once and reused as the candidate list for every scanned
        // file.
        collect(new File(projectLocation(context)), project, null);
        LinkedList<File> queue = new LinkedList<>(files);
        // A breadth-first scan in which each file enters the queue only once, because it joins the
        // set before it is queued. For example, a material whose text contains "Textures/rock.png"
        // pulls that texture in, and the texture is then scanned in turn.
        while (!queue.isEmpty()) {
            File file = queue.removeFirst();
            // Files over 4 MiB stay in the package but are not scanned for references.
            if (file.length() > 4 * 1024 * 1024) continue;
            String text;
            try {
                text = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                continue;
            }
            for (File candidate : project) {
                // Matching is a plain substring search of each candidate's project-relative path
                // in the text decoded as UTF-8. Every scanned file is checked against every
                // project file.
                if (!files.contains(candidate) && text.contains(relative(context, candidate))) {
                    files.add(candidate);
                    queue.add(candidate);
                }
            }
        }
        return files;
    }

    private static void exportPackage(Context context, File source, boolean dependencies, String extension, PopupCallbacks callbacks) {
        Set<File> files = packageFiles(context, source, dependencies);
        // The package is named after the source's base name plus the given extension.
        String name = StringUtils.getFileName(source.getName(), true) + extension;
        if (!files.isEmpty() && writePackage(context, files, name)) {
            callbacks.onSucess();
        } else {
            callbacks.onError();
        }
    }

    public static void ShowExportPopup(Activity activity, String folder, boolean dependencies, PopupCallbacks callbacks) {
        exportPackage(activity, inProject(activity, folder), dependencies, ".zip", callbacks);
    }

    /**
     * A Java library of the folder: its .java sources (and what they use, with dependencies).
     */
    public static void CreateITJar(Activity activity, String folder, boolean dependencies, PopupCallbacks callbacks) {
        File source = inProject(activity, folder);
        Set<File> files = new LinkedHashSet<>();
        for (File file : packageFiles(activity, source, dependencies)) {
            // Filtering happens after the dependency scan. References are followed through any
            // file type, but only Java sources end up in the library.
            if (FormatDictionaries.formatMatch(file.getName(), FormatDictionaries.JAVA)) files.add(file);
        }
        // The library name uses the folder's full name plus the ITJAR extension.
        if (!files.isEmpty() && writePackage(activity, files, source.getName() + FormatDictionaries.ITJAR)) {
            callbacks.onSucess();
        } else {
            callbacks.onError();
        }
    }

    /**
     * One package per subfolder.
     */
    public static void ShowExportFolderChildsPopup(Context context, String folder, boolean dependencies, PopupCallbacks callbacks) {
        exportChildren(context, folder, dependencies, true, callbacks);
    }

    /**
     * One package per file of the folder.
     */
    public static void ShowExportFolderChildFilesPopup(Context context, String folder, boolean dependencies, PopupCallbacks callbacks) {
        exportChildren(context, folder, dependencies, false, callbacks);
    }

    private static void exportChildren(Context context, String folder, boolean dependencies, boolean folders, PopupCallbacks callbacks) {
        File[] children = inProject(context, folder).listFiles();
        boolean any = false;
        boolean all = true;
        if (children != null) {
            for (File child : children) {
                // folders picks subfolders when true and plain files when false; other children
                // are skipped.
                if (child.isDirectory() != folders) continue;
                any = true;
                Set<File> files = packageFiles(context, child, dependencies);
                // Each child gets its own zip with its own dependency scan. A failure is recorded
                // and the loop goes on to the next child.
                if (files.isEmpty() || !writePackage(context, files, StringUtils.getFileName(child.getName(), true) + ".zip")) all = false;
            }
        }
        // No matching child at all, or any failed package, is reported as an error.
        if (any && all) callbacks.onSucess();
        else callbacks.onError();
    }

    //endregion
}
