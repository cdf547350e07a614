/*
 * Starts the real editor activity on a fresh project and works the Files panel through its
 * long-press menus and confirmation dialogs. It then checks the results on disk, in the panel
 * lists, in the loaded world or in toasts and snackbars. start() builds the project folder with
 * Assets/readme.txt, and it has to run first in every test because it sets the project field that
 * write() and the file assertions resolve paths against. The helpers for opening a row's popup
 * menu, picking an item by title and confirming the SweetAlert dialog are shared by most tests.
 * Tests that run scripts compile them through the engine's compiler and then step frames until a
 * condition holds.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import static com.valrerix.enginestable.Activities.Editor.Panels.EditorSession.framesUntil;
import static com.valrerix.enginestable.Activities.Editor.Panels.EditorSession.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.FragmentShaderScript;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Project.FileUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.zip.ZipFile;

/**
 * From the app's start: the Files panel lists the loaded project's folders and files, and its
 * long-press menu creates a folder, shaders and Java scripts, duplicates a file and deletes one (the
 * lists follow), opens, copies to the world, extracts, attaches, exports and imports files.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * The project root on disk, which start() sets. Every relative path in write() and in the
     * assertions is resolved against it.
     */
    private File project;

    /**
     * The file is written before the project is swapped in, so the first listing of Assets already
     * contains readme.txt, whose 5 bytes "hello" later tests check on copies. Two seconds of
     * idling let the load and the panel refresh finish.
     */
    private EditorActivity start(String name) throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        project = new File(ProjectController.getProjectLocation(name, activity));
        new File(project, "Assets").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(project, "Assets/readme.txt"))) {
            out.write("hello".getBytes());
        }
        Core.swapProject(name);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Creates any missing parent folders and replaces the file's whole content, so it serves both
     * for new files and for rewriting a generated template.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(project, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Files > Create > Java named name in Assets, its template edited and the project compiled.
     */
    private void newJavaScript(EditorActivity activity, String name, UnaryOperator<String> edit) throws Exception {
        // The item is looked up by its localized title, so the test follows whatever text the
        // resources give that menu entry.
        longClickAndPick(row(activity, R.id.leftPanel, "Assets"), activity.getString(R.string.activity_editor_pfilelongclick_new_java));
        confirm(name);
        File script = new File(project, "Assets/" + name + ".java");
        // The panel's template is read back and passed through the edit before compiling. The nio
        // class is written out in full because the plain name Files resolves to the panel class in
        // this package.
        write("Assets/" + name + ".java", edit.apply(new String(java.nio.file.Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)));
        // Compiling runs in the background, and the loop below polls every 20 ms until it
        // finishes. The assertion prints the compiler outputs when the class did not compile.
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);
        JavaMetaInfo meta = Core.jCompiler.findClass(name);
        assertTrue(String.valueOf(meta.compilerOutputs), meta.compiled);
    }

    /**
     * Returns null when no world is loaded or no object has that name; otherwise it returns the
     * first match in the world's object order.
     */
    private static GameObject inWorld(String name) {
        if (WorldController.loadedWorld == null) return null;
        for (GameObject o : WorldController.loadedWorld.getObjects()) {
            if (name.equals(o.getName())) return o;
        }
        return null;
    }

    private static void openFolder(EditorActivity activity, String name) {
        // Tapping the folder name in the tree on the left is what fills the content panel with
        // that folder's files.
        row(activity, R.id.leftPanel, name).findViewById(R.id.name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fails at once when the recycler is not found, so a missing panel is reported here rather
     * than as a null row later.
     */
    private static View row(EditorActivity activity, int recycler, String name) {
        RecyclerView list = activity.findViewById(recycler);
        assertNotNull(list);
        return EditorSession.row(list, name);
    }

    private static void longClickAndPick(View row, String title) {
        // File rows take the long press on their touch area, while folder rows without one take it
        // on the row itself.
        View touch = row.findViewById(R.id.toucharea) != null ? row.findViewById(R.id.toucharea) : row;
        touch.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = item(popup.getMenu(), title);
        assertNotNull(title, item);
        // Calls the popup's click listener directly with the matching item, the same call a real
        // menu tap makes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void confirm(String name) {
        // Always works on the most recently shown dialog, so it must run right after the action
        // that opened it.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // A null name leaves the dialog's text as it is, so its default value is accepted.
        // Otherwise the name replaces the text of the first view in the custom container, which is
        // the input field.
        if (name != null) {
            EditText input = (EditText) ((ViewGroup) dialog.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0);
            input.setText(name);
        }
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePanelListsTheProjectAndCreatesAFolderFromTheFolderMenu() throws Exception {
        EditorActivity activity = start("FilesPanel");
        View assets = row(activity, R.id.leftPanel, "Assets");
        assertNotNull(assets);

        // The folder menu is opened on the Assets row in the tree, so the new folder is created
        // inside Assets.
        longClickAndPick(assets, activity.getString(R.string.activity_editor_pfilelongclick_new_folder));
        confirm("Levels");

        assertTrue(new File(project, "Assets/Levels").isDirectory());
        // The refreshed tree shows that the folder now has children: its arrow opens it.
        row(activity, R.id.leftPanel, "Assets").findViewById(R.id.open).performClick();
        assertNotNull(row(activity, R.id.leftPanel, "Levels"));
    }

    @Test
    public void aFileIsDuplicatedAndDeletedFromItsMenu() throws Exception {
        EditorActivity activity = start("FilesRefactor");
        // This has the same effect as openFolder: the name tap lists Assets in the content panel.
        row(activity, R.id.leftPanel, "Assets").findViewById(R.id.name).performClick();
        ShadowLooper.idleMainLooper();
        View readme = row(activity, R.id.contentPanel, "readme.txt");
        assertNotNull(readme);

        longClickAndPick(readme, activity.getString(R.string.activity_editor_refactor_duplicate));
        // The default name accepted here is what produces readme_copy.txt next to the original.
        confirm(null);
        File copy = new File(project, "Assets/readme_copy.txt");
        assertTrue(copy.isFile());
        // 5 bytes is the length of "hello", so the copy holds the original's content.
        assertEquals(5, copy.length());
        assertNotNull("the folder lists the copy", row(activity, R.id.contentPanel, "readme_copy.txt"));

        // The delete is picked from the original readme row, which is still listed.
        longClickAndPick(readme, activity.getString(R.string.activity_editor_pfilelongclick_delete));
        confirm(null);
        assertFalse(new File(project, "Assets/readme.txt").exists());
        assertNull("the folder no longer lists it", row(activity, R.id.contentPanel, "readme.txt"));
    }

    @Test
    public void tappingAFolderMakesItTheWorkingFolderThatPrefabsAreExportedTo() throws Exception {
        EditorActivity activity = start("FilesFolder");
        openFolder(activity, "Assets");
        // A tap on a folder records it as the selected directory, and the export below uses
        // exactly that value as its target folder.
        assertEquals("Assets", Files.selectedDirectoryFolder);

        Core.classExporter.exportJson(Files.selectedDirectoryFolder, "Box.go", new GameObject("Box").serialize().toString(), activity);
        assertTrue(new File(project, "Assets/Box.go").isFile());
    }

    @Test
    public void tappingAWorldFileLoadsThatWorld() throws Exception {
        EditorActivity activity = start("FilesOpen");
        // Creates Level.world in /Assets/ and returns true on success, before the folder is
        // opened, so the new file is listed.
        assertTrue(FileUtils.makeScene("/Assets/", "Level", activity));
        openFolder(activity, "Assets");

        row(activity, R.id.contentPanel, "Level.world").findViewById(R.id.toucharea).performClick();
        // Frames are stepped until the world named in the tapped file is loaded, because loading
        // is finished by the engine and not by the tap.
        framesUntil(activity, () -> WorldController.isLoaded() && "Level.world".equals(WorldController.loadedWorld.fileName));
        assertEquals("/Assets/", WorldController.loadedWorld.folder);
    }

    @Test
    public void aPrefabIsCopiedToTheWorldFromItsMenu() throws Exception {
        EditorActivity activity = start("FilesCopy");
        // The prefab is copied into the loaded world, so the test waits for a world before using
        // the menu.
        framesUntil(activity, WorldController::isLoaded);
        write("Assets/Box.go", new GameObject("Box").serialize().toString());
        openFolder(activity, "Assets");

        longClickAndPick(row(activity, R.id.contentPanel, "Box.go"), activity.getString(R.string.activity_editor_pfilelongclick_copyworld));
        framesUntil(activity, () -> inWorld("Box") != null);
    }

    @Test
    public void anObjIsExtractedToItsMetaFolderAndImportedDataIsCleared() throws Exception {
        EditorActivity activity = start("FilesExtract");
        // Three vertices with three numbers each and one triangle, which the extractor can read.
        write("Assets/tri.obj", "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        write("Assets/ship.dae", "<COLLADA/>");
        // A meta folder already exists for the .dae file, so clearing imported data has something
        // to delete.
        write("Assets/ship.meta/ship.go", "{}");
        openFolder(activity, "Assets");

        longClickAndPick(row(activity, R.id.contentPanel, "tri.obj"), "Extract vertex");
        confirm(null);
        assertTrue(new File(project, "Assets/tri.meta/tri.vertex").isFile());
        assertTrue(new File(project, "Assets/tri.meta/tri.go").isFile());

        // This action shows no dialog: the meta folder is gone as soon as the item is picked.
        longClickAndPick(row(activity, R.id.contentPanel, "ship.dae"), "Clear imported data");
        assertFalse(new File(project, "Assets/ship.meta").exists());

        // A vertex line with two numbers cannot be read: the app says so.
        write("Assets/flat.obj", "v 0 0\nv 1 0\nv 0 1\nf 1 2 3\n");
        // The folder is opened again so that the content list includes the file written after the
        // first listing.
        openFolder(activity, "Assets");
        longClickAndPick(row(activity, R.id.contentPanel, "flat.obj"), "Extract vertex");
        confirm(null);
        assertEquals("Failed to extract Assets/flat.obj", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newShadersAreWrittenAsTheirScriptsAndOpenInTheirEditor() throws Exception {
        EditorActivity activity = start("FilesShaders");
        // Both shaders get the same name, and each is stored under its own extension, .vglsl and
        // .fglsl.
        longClickAndPick(row(activity, R.id.leftPanel, "Assets"), "VertexShader");
        confirm("Glow");
        longClickAndPick(row(activity, R.id.leftPanel, "Assets"), "FragmentShader");
        confirm("Glow");
        // The fragment shader is stored as JSON. It is read back through the exporter's builder,
        // and its code must contain the template's output statement.
        String fragment = Core.classExporter.loadJson("Assets/Glow.fglsl", activity);
        assertTrue(Core.classExporter.getBuilder().fromJson(fragment, FragmentShaderScript.class).getCode().contains("gl_FragColor"));

        openFolder(activity, "Assets");
        row(activity, R.id.contentPanel, "Glow.vglsl").findViewById(R.id.toucharea).performClick();
        // Opening a shader file loads the code editor, so the test idles for two seconds before
        // reading the editor's text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EditText editor = activity.findViewById(R.id.codeEditor);
        assertTrue(editor.getText().toString().contains("gl_Position = mvpMatrix * position;"));
    }

    @Test
    public void aNewJavaScriptNamedLikeAnEngineClassRunsAsItsOwnComponentWithTheEnginesMath() throws Exception {
        EditorActivity activity = start("FilesJava");
        framesUntil(activity, WorldController::isLoaded);
        // The assertion waits for a y of exactly 5, so Math.clamp(0, 5, 9) times Math.sin(90) must
        // come to 5. Java's own Math.sin takes radians and would not give that. Each frame of
        // repeat() moves x by 1, so an x above 1 shows that more than one frame ran.
        newJavaScript(activity, "Light", source -> source.replace("    public void start() {\n",
                "    public void start() {\n        myTransform.setPosition(0, Math.clamp(0, 5, 9) * Math.sin(90), 0);\n")
                .replace("    public void repeat() {\n", "    public void repeat() {\n        myTransform.translate(1, 0, 0);\n"));

        // Properties > Add component > Scripts > Light on the object "Lamp", then Play.
        GameObject lamp = new GameObject("Lamp");
        // The object is queued for instantiation and selected before the menu is used, so the
        // component goes onto this object.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(lamp, null));
        Core.eventListeners.selectGameObject(lamp);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.addComponent).performClick();
        ShadowLooper.idleMainLooper();
        // These are the menu labels as shown: the category entry, which has two spaces before its
        // arrow, and then the script's class name.
        for (String entry : new String[]{"Scripts  >", "Light"}) {
            EditorSession.find(activity.getWindow().getDecorView(), TextView.class, entry).performClick();
            ShadowLooper.idleMainLooper();
        }
        Core.gameController.startGame(activity);
        // Play is stopped only after both effects are seen, which keeps the game from running into
        // the next test.
        framesUntil(activity, () -> Math.abs(lamp.transform.getPosition().y - 5) < 0.001f && lamp.transform.getPosition().x > 1);
        Core.gameController.stopGame(activity);
    }

    @Test
    public void aScriptPutsAChildAndARootObjectAtTheGlobalPositionItSets() throws Exception {
        // Kid's parent is moved, scaled by 2 and turned by 90 degrees, so setting Kid's global
        // position has to undo all three. Rock has no parent, so its global position is just its
        // own position.
        EditorActivity activity = start("FilesGlobal");
        framesUntil(activity, WorldController::isLoaded);
        // At its second frame Placer sets its object's global position; three frames on it names the object for where it is.
        write("Assets/Placer.java", "import JAVARuntime.*;\npublic class Placer extends Component {\n    int frame;\n"
                + "    public void repeat() {\n        Vector3 target = new Vector3(5, 3, 5);\n"
                + "        if (++frame == 2) myTransform.setGlobalPosition(target);\n"
                + "        if (frame == 5) myObject.setName(myTransform.getGlobalPosition().distance(target) < 0.001f ? \"placed\" : \"at \" + myTransform.getGlobalPosition());\n"
                + "    }\n}\n");
        // The busy wait that follows blocks until the background compile ends, and only then can
        // Placer be attached by name.
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);

        // Probe at (0,3,0), scale 2, turned 90 degrees, with its child Kid at (1,0,0); Rock at the root.
        GameObject probe = new GameObject("Probe"), kid = new GameObject("Kid"), rock = new GameObject("Rock");
        probe.transform.setPosition(0, 3, 0);
        probe.transform.setScale(2);
        probe.transform.rotate(0, 90, 0);
        probe.addChild(kid);
        kid.transform.setPosition(1, 0, 0);
        rock.transform.setPosition(-2, 1, 4);
        // Placer goes only on Kid and Rock. A failed attach throws straight away, so a compile or
        // lookup problem ends the test here instead of at a timeout.
        for (GameObject object : new GameObject[]{kid, rock}) {
            Core.jCompiler.tryAttachClassHasNewComponent(object, "Placer", error -> { throw new AssertionError(error); });
        }
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(probe, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(rock, null));
        Core.gameController.startGame(activity);
        // Both names change at frame 5. A name of the form "at (x, y, z)" means the object missed
        // the target, and the assertions below show that position.
        framesUntil(activity, () -> !kid.getName().equals("Kid") && !rock.getName().equals("Rock"));
        Core.gameController.stopGame(activity);
        assertEquals("placed", kid.getName());
        assertEquals("placed", rock.getName());
    }

    @Test
    public void aTextureIsAttachedToTheSelectedObjectsMaterial() throws Exception {
        EditorActivity activity = start("FilesAttach");
        // The content is not a real image. Attaching only records the file's path in the material.
        write("Assets/wood.png", "png");
        GameObject box = new GameObject("Box");
        ModelRenderer renderer = new ModelRenderer();
        renderer.material = new Material();
        box.addComponent(renderer);
        // The selection is set directly on the inspector config, without the select event.
        Core.editor.inspectorConfig.selectedGameObject = box;
        openFolder(activity, "Assets");

        longClickAndPick(row(activity, R.id.contentPanel, "wood.png"), "Attach to selected");
        // The texture is stored in the material's "Texture" slot under its path relative to the
        // project.
        assertEquals("Assets/wood.png", renderer.material.findTextureFile("Texture"));
    }

    @Test
    public void aFolderIsExportedAsAPackageWithWhatItsFilesUse() throws Exception {
        EditorActivity activity = start("FilesExport");
        // The texture lies outside Assets. The material in Assets names it, so the package must
        // take it along.
        write("Textures/stone.png", "png");
        write("Assets/stone.mat", "{\"Texture\":\"Textures/stone.png\"}");

        longClickAndPick(row(activity, R.id.leftPanel, "Assets"), "Export package");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        List<String> entries = new ArrayList<>();
        // The package is written to the editor's exported-packages directory and named after the
        // exported folder.
        try (ZipFile zip = new ZipFile(new File(Core.settingsController.editor.getExportedPackagesDirectory(activity), "Assets.zip"))) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("Assets/readme.txt", "Assets/stone.mat", "Textures/stone.png")));
    }

    @Test
    public void aFilePickedFromAndroidIsCopiedIntoTheFolder() throws Exception {
        EditorActivity activity = start("FilesImport");
        // A 5-byte file outside the project stands in for what the Android picker returns.
        File picked = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("image".getBytes());
        }

        longClickAndPick(row(activity, R.id.leftPanel, "Assets"), "Import from Android");
        ShadowActivity shadow = shadowOf(activity);
        // The chooser may be started only after some background work, so this polls up to 200
        // times, 10 ms apart (about 2 seconds), idling the looper between checks.
        for (int i = 0; i < 200 && shadow.peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // Hands the chooser result back as a file Uri, which the panel copies into the folder and
        // then announces with a toast.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File copy = new File(project, "Assets/photo.png");
        assertTrue(copy.isFile());
        assertEquals(5, copy.length());
        assertEquals("(photo.png) copied to (Assets/) folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidOrTakenNamesKeepTheDialogOpenAndFoldersAreNotDuplicated() throws Exception {
        EditorActivity activity = start("FilesNames");
        View assets = row(activity, R.id.leftPanel, "Assets");
        // The dialog staying open after confirm is how a refused name shows. Each rejected dialog
        // is dismissed so the next loop round starts clean.
        for (String name : new String[]{"../Out", ""}) {
            longClickAndPick(assets, activity.getString(R.string.activity_editor_pfilelongclick_new_folder));
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            confirm(name);
            assertTrue(name, dialog.isShowing());
            dialog.dismiss();
        }
        // "../Out" would reach out of Assets into the project root, so checking there proves that
        // the path was refused.
        assertFalse(new File(project, "Out").exists());

        openFolder(activity, "Assets");
        longClickAndPick(row(activity, R.id.contentPanel, "readme.txt"), activity.getString(R.string.activity_editor_refactor_duplicate));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0)).setText("readme");
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue("an existing name is refused", dialog.isShowing());
        dialog.dismiss();

        // The messages are cleared first so that index 0 is the message from this duplicate
        // attempt.
        SnackCore.messages.clear();
        longClickAndPick(row(activity, R.id.leftPanel, "Assets"), activity.getString(R.string.activity_editor_refactor_duplicate));
        assertEquals("Duplicating folders are not supported yet.", SnackCore.messages.get(0).message);
        // Only the Assets folder itself begins with that name, so no copy of the folder was made.
        assertEquals(1, project.list((dir, name) -> name.startsWith("Assets")).length);
    }

    @Test
    public void componentsListedFromAScriptHaveTheirObject() throws Exception {
        EditorActivity activity = start("FilesList");
        framesUntil(activity, WorldController::isLoaded);
        // The repeat() body names the Probe after every component it finds: Lights by class, then
        // Lights by class name, then ModelRenderers. on() appends the owner's name and adds "!"
        // when the component's transform is not its owner's.
        newJavaScript(activity, "Probe", source -> source.replace("    public void repeat() {\n", "    public void repeat() {\n"
                + "        String seen = \"\";\n"
                + "        for (Component c : WorldController.listAllComponents(Light.class)) seen += on(c);\n"
                + "        for (Component c : WorldController.listAllComponents(\"Light\")) seen += on(c);\n"
                + "        for (Component c : WorldController.listAllComponents(ModelRenderer.class)) seen += on(c);\n"
                + "        myObject.setName(seen);\n    }\n\n    String on(Component c) {\n"
                + "        return c.myObject == null ? \"none,\" : c.myObject.getName() + (c.myTransform == c.myObject.getTransform() ? \",\" : \"!,\");\n"));

        // Objects made in the editor before Play: a Lamp with a Light, a Cube with a ModelRenderer, and the Probe.
        GameObject lamp = new GameObject("Lamp"), cube = new GameObject("Cube"), probe = new GameObject("Probe");
        lamp.addComponent(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light());
        cube.addComponent(new ModelRenderer());
        probe.addComponent(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent("Probe"));
        for (GameObject o : new GameObject[]{lamp, cube, probe}) WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(o, null));
        // Play starts only once the Probe is in the world, so all three objects exist before the
        // first repeat().
        framesUntil(activity, () -> inWorld("Probe") != null);
        Core.gameController.startGame(activity);
        framesUntil(activity, () -> !"Probe".equals(probe.getName()));
        // Each Light query returns the world's own "Sun Light" and then the Lamp. The
        // ModelRenderer query returns only the Cube. No "!" appears, so every component's
        // transform is its object's transform.
        assertEquals("Sun Light,Lamp,Sun Light,Lamp,Cube,", probe.getName());
        Core.gameController.stopGame(activity);
    }
}
