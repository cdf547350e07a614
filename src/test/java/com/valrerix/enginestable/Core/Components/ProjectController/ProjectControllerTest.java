/*
 * Tests ProjectController and the class exporter on Robolectric's application storage. Opening a
 * project creates its folder, writes _EDITOR/pv.config, lists the project and notifies listeners
 * once. A project whose stored editor version code is higher is refused. Folder listings drop
 * editor, hidden and .meta entries depending on the PFOptions flags. The exporter accepts
 * relative, slash-led and absolute project paths and returns null for missing files. setUp
 * attaches the context and clears the loaded project so that each test starts with none loaded.
 */
package com.valrerix.enginestable.Core.Components.ProjectController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.ProjectVersion;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectControllerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Main.attach(context);
        // An empty name is what leaves isProjectLoaded false at the start, which the
        // refused-project test depends on.
        ProjectController.setLoadedProjectName("");
    }

    @Test
    public void openingAProjectLoadsItStampsItsVersionAndTellsListeners() {
        // A one-element array lets the listener lambda count calls, because a captured local int
        // could not be changed.
        final int[] swaps = {0};
        ProjectController.addListener(() -> swaps[0]++);

        Core.projectController.openProject("Demo", context);

        assertEquals("Demo", ProjectController.getLoadedProjectName());
        String location = ProjectController.getLoadedProjectLocation(context);
        assertEquals(Core.settingsController.editor.getProjectsDirectory(context) + "/Demo", location);
        assertTrue(new File(location).isDirectory());
        assertTrue(new File(location, "_EDITOR/pv.config").isFile());
        // A single open fires the listeners exactly once.
        assertEquals(1, swaps[0]);
        assertTrue(ProjectController.getProjectList(context).contains("Demo"));
    }

    @Test
    public void aProjectSavedByANewerAppIsNotOpened() {
        File folder = new File(ProjectController.getProjectLocation("Future", context), "_EDITOR");
        folder.mkdirs();
        ProjectVersion version = new ProjectVersion();
        // Integer.MAX_VALUE is above any version code the running editor can have, so the version
        // check refuses the folder.
        version.editorVersionCode = Integer.MAX_VALUE;
        // The version file is written straight into _EDITOR before the open, standing where an
        // earlier save would have put it.
        Core.classExporter.exportJsonToRoot(folder.getAbsolutePath(), "pv.config", Core.classExporter.getBuilder().toJson(version));

        Core.projectController.openProject("Future", context);

        assertFalse(ProjectController.isProjectLoaded());
    }

    @Test
    public void listingHidesTheEditorFolderHiddenFilesAndMetaFoldersUnlessAsked() throws Exception {
        File project = new File(ProjectController.getProjectLocation("Listing", context));
        new File(project, "_EDITOR").mkdirs();
        new File(project, "Files/Model.meta").mkdirs();
        new File(project, "Files/b.world").createNewFile();
        new File(project, "Files/A.java").createNewFile();
        new File(project, ".hidden").createNewFile();

        // With depth 0 and every flag false, _EDITOR, .hidden and the Model.meta folder are all
        // dropped, leaving only Files. Its two files sort alphabetically, with A.java before
        // b.world.
        List<PFile> files = ProjectController.getFilesInsideFolder(project, context, 0,
                new PFOptions(PFOptions.Order.Alphabetical, false, false, false, false, false));
        assertEquals(1, files.size());
        PFile folder = files.get(0);
        assertEquals("Files", folder.name);
        assertEquals(PFile.Type.Directory, folder.type);
        assertEquals(2, folder.getFiles().size());
        assertEquals("A.java", folder.getFiles().get(0).name);
        assertEquals(PFile.Type.Java, folder.getFiles().get(0).type);
        assertEquals(PFile.Type.World, folder.getFiles().get(1).type);
        // Children of a depth-0 folder are given depth 1.
        assertEquals(1, folder.getFiles().get(0).getSettings().depth);

        List<PFile> onlyFolders = ProjectController.getFilesInsideFolder(project, context, 0,
                new PFOptions(PFOptions.Order.Alphabetical, true, true, true, false, true));
        assertEquals(2, onlyFolders.size());
        assertEquals("_EDITOR", onlyFolders.get(0).name);
        assertEquals("Model.meta", onlyFolders.get(1).getFiles().get(0).name);
        assertEquals(1, onlyFolders.get(1).getFiles().size());
    }

    @Test
    public void classExporterResolvesProjectPathsAndReportsMissingFiles() {
        Core.projectController.openProject("Paths", context);
        String location = ProjectController.getLoadedProjectLocation(context);

        // A leading slash is accepted on export, and the same file then loads by its relative path
        // and by its absolute location.
        assertTrue(Core.classExporter.exportJson("/Files/a.json", "{\"a\":1}", context));
        assertEquals("{\"a\":1}", Core.classExporter.loadJson("Files/a.json", context));
        assertEquals("{\"a\":1}", Core.classExporter.loadJson(location + "/Files/a.json", context));
        // A missing file gives null from both the JSON loader and the stream getter rather than
        // throwing.
        assertNull(Core.classExporter.loadJson("Files/missing.json", context));
        assertNull(Core.classExporter.getInputStream("Files/missing.json", context));

        // Setting files are addressed by a category ("ads") and a file name, and they round-trip
        // their text unchanged.
        assertTrue(Core.classExporter.exportSettingJson("ads", "x.config", "7", context));
        assertEquals("7", Core.classExporter.loadSettingJson("ads", "x.config", context));
    }
}
