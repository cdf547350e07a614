/*
 * Builds the editor's two-pane project file browser: a FilesExplorer whose left tree holds only
 * directories and whose right pane holds only the files of the displayed folder. The explorer gets
 * its lists through the ExplorerListener set in onBindView, which calls the create methods; each
 * runs listFilesAtFolder over one directory with a ListFilter keeping either folders or files.
 * onBindView builds the explorer on the layout that onAttach stored in parent. Clicks turn an
 * element's absolute path into a project-relative PFile for FilesUtils, and the callbacks object
 * lets FilesUtils ask for a full re-list.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;
import com.valrerix.enginestable.Utils.FileExplorer.FilesExplorer;
import com.valrerix.enginestable.Utils.FileExplorer.Filter.ProjectFilter;
import com.valrerix.enginestable.Utils.FileExplorer.Listeners.ExplorerListener;
import com.valrerix.enginestable.Utils.FilePicker.ListFilter;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class Files extends EditorPanel {

    private int updateDelayFrames = 3;
    /**
     * Show/hide options read by the project filter; loaded in onBindView and never null once it
     * returns.
     */
    private PFSettings pfSettings;
    /**
     * Root layout inflated by onAttach; the explorer is built inside it.
     */
    private LinearLayout parent;
    private FilesExplorer filesExplorer;
    private FolderElement selectedFolder;
    /**
     * Name of the project the tree was last built for, compared in updateUIVisible to detect a
     * project switch.
     */
    private String loadedProject;
    private World loadedWorld;

    /**
     * Project-relative path of the folder last picked in the left panel, e.g. Scripts/AI for
     * /p/Game/Scripts/AI when the project lives at /p/Game; static, so every Files instance shares
     * one value.
     */
    public static String selectedDirectoryFolder;

    /**
     * Handed to the long-press menu: after a file is created, duplicated, extracted or deleted,
     * refresh lists the tree and the shown folder again.
     */
    private final Callbacks callbacks = new Callbacks() {
        @Override
        public boolean openFile(PFile f) {
            return FilesUtils.onOpen(f, activity);
        }

        @Override
        public void openClose(PFile f) {
        }

        @Override
        public void select(PFile f) {
        }

        @Override
        public void destroy(int level) {
        }

        @Override
        public void refresh() {
            // The root tree is rebuilt first, then the folder on display is opened again so the
            // right pane is listed afresh as well.
            filesExplorer.setLeftElements(createRootLeftPanel());
            filesExplorer.openElement(filesExplorer.getDisplayedFolder());
        }
    };

    public Files() {
        super(null, "Files");
    }

    @Override
    public void updateUIVisible() {
        // The first call, with loadedProject still null, always rebuilds; later calls rebuild only
        // when the loaded project name differs from the recorded one.
        if(loadedProject == null || !loadedProject.equals(Core.projectController.getLoadedProjectName())){
            filesExplorer.setLeftElements(createRootLeftPanel());
            filesExplorer.setHomeViewContent();
            // Recorded after the rebuild so the next call compares against this project.
            loadedProject = Core.projectController.getLoadedProjectName();
        }
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onBindView() {
        try {
            // Any read or parse failure is printed and leaves pfSettings null, and Gson also
            // returns null for null or empty input, so the check below gives defaults in both
            // cases.
            pfSettings = new Gson().fromJson(Core.classExporter.loadSettingJson("pf", "pfsettings.config", context), PFSettings.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pfSettings == null) {
            pfSettings = new PFSettings();
        }

        // Uses the layout that onAttach stored in parent.
        filesExplorer = new FilesExplorer(parent, activity);
        filesExplorer.setLeftPanelColor(new ColorINT(context.getResources().getColor(R.color.editor3d_v2_panel)));
        filesExplorer.setRightPanelColor(new ColorINT(context.getResources().getColor(R.color.editor3d_v2_semi_panel)));
        filesExplorer.setViewContentSize((int) activity.getResources().getDimension(R.dimen.editor3d_v2_panel_files_content_view_item_width));
        filesExplorer.setSelectedContentElementColor(new ColorINT(context.getResources().getColor(R.color.editor3d_v2_primary)));

        //The filter!
        filesExplorer.setProjectFilter(new ProjectFilter() {
            @Override
            public boolean allowElement(EElement element) {
                // pfSettings is read on each call, so the filter sees whatever object the field
                // holds at that moment.
                return FilesFilter.allowElement(element, pfSettings);
            }
        });

        //handle callbacks
        filesExplorer.setExplorerListener(new ExplorerListener() {
            @Override
            public List<EElement> listAtLeftPanel(EElement folder) {
                return createLeftElementsAtFolderInLeftPanel(folder);
            }

            @Override
            public List<EElement> listRootLeftPanel() {
                return createRootLeftPanel();
            }

            @Override
            public List<EElement> listAtDisplayFolder(EElement folderElement) {
                //Null mean root
                if (folderElement == null) {
                    // Otherwise only the files directly inside the given folder are listed.
                    return createRootViewContent();
                }
                return createViewContentAtFolder(folderElement);
            }

            @Override
            public void onLeftSelected(EElement elementClick) {
                // Any clicked element is opened; only a FolderElement also updates
                // selectedDirectoryFolder.
                filesExplorer.openElement(elementClick);
                //If is Folder element
                if (elementClick instanceof FolderElement) {
                    FolderElement folder = (FolderElement) elementClick;
                    selectedDirectoryFolder = folder.path.replace(Core.projectController.getLoadedProjectLocation(context) + "/", "");
                    onLeftPanelSelected(folder);
                }
            }

            @Override
            public void onViewContentSelected(EElement rightClick) {
                // Strips the project location plus a slash; e.g. with location /p/Game,
                // /p/Game/Scripts/Enemy.java becomes Scripts/Enemy.java, used both as the PFile
                // path and as the intent path.
                String path = rightClick.path.replace(Core.projectController.getLoadedProjectLocation(context) + "/", "");
                PFile f = new PFile(path, StringUtils.getFileName(rightClick.path));
                // Only FolderElement clicks set the Directory type; other elements keep the PFile
                // default.
                if(rightClick instanceof FolderElement){
                    f.type = PFile.Type.Directory;
                }
                // When FilesUtils.onOpen returns false, the relative path is sent on as an
                // OpenFileIntent.
                if (!FilesUtils.onOpen(f, activity)) {
                    sendPIntent(new OpenFileIntent(path));
                }

            }

            @Override
            public void onOpenCloseLeftElement(EElement elementOpened, boolean opened) {
                // Only expanding selects the element; collapsing leaves the selection as it was.
                if(opened){
                    filesExplorer.setSelectedLeftElement(elementOpened);
                }
            }

            @Override
            public void onLeftLongClick(EElement element, View view) {
                // Same relative path and PFile as a content click, but the project location is
                // resolved with activity.
                String path = element.path.replace(Core.projectController.getLoadedProjectLocation(activity) + "/", "");
                PFile file = new PFile(path, StringUtils.getFileName(element.path));
                if(element instanceof FolderElement){
                    file.type = PFile.Type.Directory;
                }
                FilesUtils.FileLongClick(activity,activity,view,file,path,callbacks);
            }

            @Override
            public void onContentLongClick(EElement element, View view) {
                // Identical to the left long click, so both panes give the same menu for the same
                // element.
                String path = element.path.replace(Core.projectController.getLoadedProjectLocation(activity) + "/", "");
                PFile file = new PFile(path, StringUtils.getFileName(element.path));
                if(element instanceof FolderElement){
                    file.type = PFile.Type.Directory;
                }
                FilesUtils.FileLongClick(activity,activity,view,file,path,callbacks);

            }
        });

        //inflate the explorer
        filesExplorer.inflate();

        //Start from the declaration
        loadedProject = Core.projectController.getLoadedProjectName();
    }

    /**
     * When selected a left panel item
     *
     * @param selected the selected item
     */
    private void onLeftPanelSelected(FolderElement selected) {
    }

    /**
     * Only files directly inside element's folder; subfolders never appear in the right pane.
     */
    private List<EElement> createViewContentAtFolder(final EElement element) {
        LinkedList<EElement> files = new LinkedList<>();
        listFilesAtFolder(element.path, files, new ListFilter() {
            @Override
            public boolean include(File file) {
                if (file.isDirectory()) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        return files;
    }

    private List<EElement> createRootViewContent() {
        LinkedList<EElement> rootElements = new LinkedList<>();

        // With an empty project name nothing is listed and an empty list is returned.
        if(!Core.projectController.getLoadedProjectName().isEmpty()) {
            //List files
            listFilesAtFolder(Core.projectController.getLoadedProjectLocation(context), rootElements, new ListFilter() {
                @Override
                public boolean include(File file) {
                    return !file.isDirectory();
                }
            });
        }

        return rootElements;
    }

    /**
     * Create the initial elements on left panel
     */
    private List<EElement> createRootLeftPanel() {
        // Root of the tree: the directories directly under the project location, or an empty list
        // when no project name is loaded.
        LinkedList<EElement> rootElements = new LinkedList<>();
        if(!Core.projectController.getLoadedProjectName().isEmpty()) {
            //List directories
            listFilesAtFolder(Core.projectController.getLoadedProjectLocation(context), rootElements, new ListFilter() {
                @Override
                public boolean include(File file) {
                    if (file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return rootElements;
    }

    private List<EElement> createLeftElementsAtFolderInLeftPanel(final EElement folder) {
        LinkedList<EElement> folders = new LinkedList<>();
        // One level only: the subfolders directly inside folder.path.
        listFilesAtFolder(folder.path, folders, new ListFilter() {
            @Override
            public boolean include(File file) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return folders;
    }

    /**
     * Appends one element per entry of path that filter accepts, in the order File.listFiles
     * returns them, which is unspecified. The same filter also decides haveChildren, so in the
     * tree a folder shows children only if it holds a subfolder. A path that is not a directory
     * empties elements instead of appending.
     */
    private void listFilesAtFolder(String path, List<EElement> elements, ListFilter filter) {
        File folder = new File(StringUtils.fixPath(path));
        if (!folder.isDirectory()) {
            elements.clear();
            return;
        }
        // listFiles returns null on an I/O error, which leaves the list unchanged.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (!filter.include(file)) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        FolderElement folderElement;
                        // A directory whose name matches .meta is shown under the name
                        // StringUtils.getFileName returns with true, while keeping its real
                        // absolute path.
                        if (FormatDictionaries.formatMatch(file.getName(), ".meta")) {
                            folderElement = new FolderElement(StringUtils.getFileName(file.getName(), true), file.getAbsolutePath());
                        } else {
                            folderElement = new FolderElement(file.getName(), file.getAbsolutePath());
                        }
                        //Search if the folder have files
                        File[] haveElements = file.listFiles();
                        // Starts false and turns true at the first entry the filter accepts; e.g.
                        // in the tree a folder holding only a.png and b.txt has no children, while
                        // one holding a Sprites folder has.
                        if (haveElements != null && haveElements.length > 0) {
                            folderElement.setHaveChildren(false);
                            //At least one
                            for (int i = 0; i < haveElements.length; i++) {
                                if (filter.include(haveElements[i])) {
                                    folderElement.setHaveChildren(true);
                                    break;
                                }
                            }
                        } else {
                            folderElement.setHaveChildren(false);
                        }
                        elements.add(folderElement);
                    } else {
                        // File elements are created with no parent EFolder.
                        FileElement fileElement = new FileElement(file.getName(), file.getAbsolutePath(), null);
                        // A file's children are looked for in a .meta path built from
                        // StringUtils.removeExtension; it counts only when that path exists and
                        // holds an entry the filter accepts.
                        File meta = new File(StringUtils.removeExtension(file.getAbsolutePath()) + ".meta");

                        if (meta.exists()) {
                            // A .meta path that is a plain file lists as null and gives no
                            // children.
                            File[] metaInside = meta.listFiles();
                            if (metaInside != null && metaInside.length > 0) {
                                fileElement.setHaveChildren(false);
                                for (int i = 0; i < metaInside.length; i++) {
                                    if (filter.include(metaInside[i])) {
                                        fileElement.setHaveChildren(true);
                                        break;
                                    }
                                }
                            } else {
                                fileElement.setHaveChildren(false);
                            }

                        } else {
                            fileElement.setHaveChildren(false);
                        }

                        elements.add(fileElement);
                    }
                }
            }
        }
    }

    @Override
    public View onAttach() {
        //Load the main layout
        View v = layoutInflater.inflate(R.layout.vertical_linear_layout_panel, null);
        parent = (LinearLayout) v;
        return v;
    }

    @Override
    public EditorPanel copy() {
        // Returns a new, unbound panel; no state such as loadedProject or pfSettings is carried
        // over.
        return new Files();
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {

    }

    @Override
    public void onUnbindView() {

    }

}
