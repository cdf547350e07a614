/*
 * Lets the user import files shared from other apps into a chosen folder of one of their projects.
 * On creation it builds two panes, a preview of the incoming items on the left and a project and
 * folder picker on the right, then reads the launching intent. Items whose path contains the
 * backup marker are copied straight into the backups directory, and the rest become a PFile tree
 * in the ImportQueue, laid out relative to their common path. Picking a directory in the picker
 * shows that tree inside it as shadow entries and records the destination. The confirm button then
 * hands the destination and the common path to ImportQueue.ImportFiles.
 */
package com.valrerix.enginestable.IntentFilters.Importer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Editor.Utils.NoAnimationViewPager;
import com.valrerix.enginestable.Activities.Home.ProjectFolder;
import com.valrerix.enginestable.AttachFragments.FilesVisualizer.FilesVisualizerCore;
import com.valrerix.enginestable.AttachFragments.FilesVisualizer.FilesVisualizerFragment;
import com.valrerix.enginestable.AttachFragments.FolderSelector.FolderSelectorCore;
import com.valrerix.enginestable.AttachFragments.FolderSelector.FolderSelectorFragment;
import com.valrerix.enginestable.AttachFragments.FolderSelector.Listener;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.ProjectController.PFOptions;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Project.FileUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;
import com.valrerix.enginestable.Utils.ProjectFile.PFileSettings;
import com.valrerix.enginestable.Utils.ProjectFile.PFileUtils;
import com.valrerix.enginestable.Utils.RealFilePath;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OpenSharedFile extends AppCompatActivity {
    private Context context;
    /**
     * Holds each accepted item with its uri, plus the directory tree built for it; that tree is
     * what gets previewed, inserted into the picker and finally imported.
     */
    private ImportQueue importQueue = new ImportQueue();
    /**
     * Set once the first setup has run; onCreate checks it so the views and intent handling are
     * not built a second time on the same instance.
     */
    private boolean created = false;

    /**
     * Longest shared prefix of the incoming paths, computed once in setList. It is stripped from
     * each path to build the tree and passed again to ImportFiles, so both use the same relative
     * layout.
     */
    private String CommonPath;

    private TextView destinationTV;

    /**
     * Path of the chosen folder relative to the projects directory; null or empty means no folder
     * is chosen, and confirm then shows an error instead of importing.
     */
    private String destination;
    /**
     * Picker node that currently holds the previewed tree, so a later selection can remove those
     * entries before adding them elsewhere.
     */
    private PFile lastSelectedDestination;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shared_file);

        // Only the first pass sets up the screen; if onCreate finds the flag already set, the
        // activity is finished.
        if (!created) {
            context = this;
            createView();
            onSharedIntent();
            created = true;
        } else {
            quit();
        }
    }

    private void createView() {
        NoAnimationViewPager rightViewPager = findViewById(R.id.rightViewPager);
        // Each pane is a one-page pager with swiping disabled, used only to host a single
        // fragment; the large offscreen limit keeps that page from being torn down.
        FragmentPagerItems pagerAdapterPagerItems = FragmentPagerItems.with(context).create();
        pagerAdapterPagerItems.add(FragmentPagerItem.of("", FolderSelectorFragment.class));
        rightViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pagerAdapterPagerItems));
        rightViewPager.setOffscreenPageLimit(999);
        rightViewPager.setPagingEnabled(false);

        NoAnimationViewPager leftViewPager = findViewById(R.id.leftViewPager);
        FragmentPagerItems leftPagerAdapterPagerItems = FragmentPagerItems.with(context).create();
        leftPagerAdapterPagerItems.add(FragmentPagerItem.of("", FilesVisualizerFragment.class));
        leftViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), leftPagerAdapterPagerItems));
        leftViewPager.setOffscreenPageLimit(999);
        leftViewPager.setPagingEnabled(false);

        destinationTV = findViewById(R.id.destionation);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow routes to the same exit confirmation as the system back action.
                onBackPressed();
            }
        });

        LinearLayout confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty destination is treated like none: choosing a project node resets it to
                // "".
                if (destination != null && destination.isEmpty() == false) {
                    Toast.makeText(context, "Importing files", Toast.LENGTH_SHORT).show();
                    // The full target joins the projects directory and the relative destination,
                    // e.g. projects dir /p and destination Game/assets gives /p/Game/assets.
                    importQueue.ImportFiles(Core.settingsController.editor.getProjectsDirectory(context) + "/" + destination, CommonPath, context);

                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);

                    dialog.setTitleText("Nice!").setContentText("Import finished, do want?").setConfirmText("Quit").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismissWithAnimation();
                            quit();
                        }
                    }).setCancelText("Keep me here").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismissWithAnimation();


                            // Swaps the shadow preview for clones with the shadow flag cleared, so
                            // the items appear as ordinary entries while the user stays; removeAll
                            // runs first so they are not listed twice.
                            if (lastSelectedDestination != null) {
                                lastSelectedDestination.getFiles().removeAll(importQueue.getTree());
                                List<PFile> clone = importQueue.getTree();
                                PFileUtils.setShadow(false, clone);
                                lastSelectedDestination.getFiles().addAll(PFileUtils.clone(clone));
                                FolderSelectorCore.refresh();
                            }
                        }
                    }).show();

                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Ops!").setContentText("Please select the destination folder").setConfirmText(context.getResources().getString(R.string.activity_editor_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismissWithAnimation();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Dispatches on the launching intent's action; ACTION_MAIN carries no stream and only logs.
     */
    private void onSharedIntent() {
        Intent receiverdIntent = getIntent();
        String receivedAction = receiverdIntent.getAction();
        String receivedType = receiverdIntent.getType();

        if (Intent.ACTION_SEND.equals(receivedAction)) {
            // handle single file
            Log.d("INTENT FILE", "ON SINGLE SHARED ");

            Uri singaleFileUri = receiverdIntent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (singaleFileUri != null) {
                // A single shared backup is not placed into a project: it is copied into the
                // backups directory and the activity closes without listing anything.
                if (singaleFileUri.getPath().contains(FormatDictionaries.BACKUP)) {
                    String backupPath = getBackupPath(singaleFileUri);
                    // A null path means the name would resolve outside the backups directory, so
                    // nothing is copied.
                    if (backupPath != null) {
                        importUri(singaleFileUri, backupPath, context);
                    }
                    Toast.makeText(context, "Backup copied to backups, please check on Home.", Toast.LENGTH_SHORT).show();
                    quit();
                } else {
                    // The single uri is wrapped in a list so setList handles single and multiple
                    // shares the same way.
                    ArrayList<Uri> list = new ArrayList<>();
                    list.add(singaleFileUri);
                    setList(list);
                }
            }

        } else if (Intent.ACTION_MAIN.equals(receivedAction)) {
            Log.d("INTENT FILE", "onSharedIntent: nothing shared");

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(receivedAction)) {
            // handle multiple files
            Log.d("INTENT FILE", "ON MULTIPLE SHARED");
            ArrayList<Uri> list = null;
            list = receiverdIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A missing EXTRA_STREAM list is passed on as null, which makes setList show "No file
            // selected" and finish.
            if (list == null) {
                setList(list);
                return;
            }

            ArrayList<Uri> newList = new ArrayList<>();
            boolean backupCopied = false;
            // Splits the shared uris: backups are copied at once and skipped, everything else is
            // kept for the import tree.
            for (Uri uri : list) {
                if (uri.getPath().contains(FormatDictionaries.BACKUP)) {
                    String backupPath = getBackupPath(uri);
                    if (backupPath != null) {
                        importUri(uri, backupPath, context);
                    }
                    backupCopied = true;
                    continue;
                } else {
                    newList.add(uri);
                }
            }

            // One toast covers any number of copied backups.
            if (backupCopied) {
                Toast.makeText(context, "Backup copied to backups, please check on Home.", Toast.LENGTH_SHORT).show();
            }

            // When every shared item was a backup, the activity is asked to finish.
            if (newList.size() == 0) {
                quit();
            }

            setList(newList);
        }
    }

    /**
     * Builds the import tree in two passes over the same uris: the first resolves every path to
     * compute CommonPath, the second strips it and turns each relative path into nested PFile
     * nodes in importQueue. Null uris and null paths are skipped.
     */
    private void setList(ArrayList<Uri> list) {
        if (list != null) {
            List<String> paths = new LinkedList<>();

            for (Uri uri : list) {
                if (uri != null) {
                    Log.d("INTENT FILE", "FILE URI " + uri.toString());

                    String pathString = uri.getPath();


                    if (pathString != null) {
                        // A path with no dot is taken as not naming a file and is resolved through
                        // RealFilePath; if that throws, the raw uri path is kept.
                        if (pathString.contains(".") == false) {
                            try {
                                pathString = RealFilePath.getPath(context, uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        paths.add(pathString);
                    }
                }
            }

            // Computed before any node is built, because every path in the second pass is cut
            // against it.
            CommonPath = StringUtils.commonPath(paths);

            for (Uri uri : list) {
                if (uri != null) {
                    String pathString = uri.getPath();

                    if (pathString != null) {


                        // Resolution repeats exactly as in the first pass so the path matches what
                        // CommonPath was computed from.
                        if (pathString.contains(".") == false) {
                            try {
                                pathString = RealFilePath.getPath(context, uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (pathString != null) {
                            // Only a path that really starts with the common prefix is shortened;
                            // any other path is used whole.
                            pathString = pathString.startsWith(CommonPath) ? pathString.substring(CommonPath.length()) : pathString;

                            // A path with a ".." segment is dropped so no node can point above the
                            // chosen destination.
                            if (hasParentSegment(pathString)) {
                                continue;
                            }

                            // A relative path such as docs/img/a.png yields directory docs at
                            // depth 0, directory img at depth 1 inside docs, and file a.png at
                            // depth 2 inside img carrying the uri.
                            if (pathString.contains("/")) {
                                int depth = 0;
                                PFile currentFile = null;
                                String[] split = pathString.split("/");

                                for (String s : split) {
                                    // Every segment except the last is a directory.
                                    if (depth < split.length - 1) {
                                        PFile header;
                                        if (currentFile == null) {
                                            header = new PFile(s, StringUtils.getFileName(s), new LinkedList<PFile>(), new PFileSettings(depth, false), true);
                                            // The first directory is registered with no uri;
                                            // deeper ones are registered too and also linked under
                                            // the directory above, so currentFile always points at
                                            // the deepest directory built so far.
                                            currentFile = importQueue.addImport(null, header);
                                        } else {
                                            header = new PFile(s, StringUtils.getFileName(s), new LinkedList<PFile>(), new PFileSettings(depth, false), true);
                                            PFile aux = importQueue.addImport(null, header);
                                            currentFile.getFiles().add(aux);
                                            currentFile = aux;
                                        }
                                    } else {
                                        // The last segment is the file itself and is the only node
                                        // registered with the uri.
                                        PFile log = new PFile(s, StringUtils.getFileName(s), new PFileSettings(depth, false));
                                        if (currentFile == null) {
                                            importQueue.addImport(uri, log);
                                        } else {
                                            PFile aux = importQueue.addImport(uri, log);
                                            currentFile.getFiles().add(aux);
                                        }
                                    }

                                    depth++;
                                }
                            } else {
                                // A bare name with no slash becomes a depth-0 entry directly in
                                // the queue.
                                PFile aux = new PFile(pathString, StringUtils.getFileName(pathString), new PFileSettings(0, true));
                                importQueue.addImport(uri, aux);
                            }


                        }


                    }
                }
            }

            // The left pane receives a clone of the tree, not the tree held by importQueue.
            FilesVisualizerCore.show(context, PFileUtils.clone(importQueue.getTree()));

            showList();
        } else {
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();
            quit();
        }
    }

    /**
     * Fills the picker with the home projects and reacts to selections; a project node only loads
     * and resets, a directory node becomes the destination and receives the preview.
     */
    private void showList() {

        Listener listener = new Listener() {
            @Override
            public void OnUserSelected(PFile file) {
                if (file == null) return;

                if (file.type == PFile.Type.Project) {

                    // A project's children are fetched only while its list is empty, so
                    // reselecting it does not reload.
                    if (file.getFiles().size() == 0) {
                        file.setFiles(Core.projectController.getProjectFiles(context, file.name, new PFOptions(PFOptions.Order.Alphabetical, false, false, false, false, true), 1));
                        file.getSettings().open = true;
                        FolderSelectorCore.refresh();
                    }

                    // Choosing a project clears the destination and pulls the preview out of the
                    // previously chosen folder, since a project root is not accepted as a target.
                    destination = "";
                    destinationTV.setText("SELECT THE DESTINATION");

                    if (lastSelectedDestination != null) {
                        lastSelectedDestination.getFiles().removeAll(importQueue.getTree());
                        lastSelectedDestination = null;
                    }

                } else if (file.type == PFile.Type.Directory) {
                    destination = file.path;
                    // Turns the absolute folder path into one relative to the projects directory,
                    // e.g. /p/Game/assets with projects dir /p becomes Game/assets.
                    destination = destination.replace(Core.settingsController.editor.getProjectsDirectory(context) + "/", "");
                    destinationTV.setText(new MLString("TO ", "PARA ") + destination);


                    boolean execute = false;

                    // Reselecting the folder that already shows the preview changes nothing;
                    // choosing another first removes the preview from the old one.
                    if (lastSelectedDestination != null) {
                        if (lastSelectedDestination == file) {
                            execute = false;
                        } else {
                            execute = true;
                            lastSelectedDestination.getFiles().removeAll(importQueue.getTree());
                        }
                    } else {
                        execute = true;
                    }

                    if (execute) {
                        List<PFile> clone = importQueue.getTree();
                        // Tree depths are shifted to sit one level under the folder, e.g. a folder
                        // at depth 1 puts the tree's top nodes at depth 2; shadow marks them as
                        // not yet imported.
                        PFileUtils.changeDepth(file.getSettings().depth + 1, clone);
                        PFileUtils.setShadow(true, clone);

                        // These same entries are what later removeAll calls take out again.
                        file.getFiles().addAll(clone);
                        lastSelectedDestination = file;

                        file.getSettings().open = true;
                        FolderSelectorCore.refresh();
                    }
                }

            }
        };

        FolderSelectorCore.show(context, getProjectList(), listener);
    }

    /**
     * Each home project becomes a Project node at depth 0 whose path is the projects directory
     * plus its title; its children are filled on first selection.
     */
    private List<PFile> getProjectList() {
        List<ProjectFolder> homeProjects = Core.projectController.getHomeProjects(context);
        List<PFile> list = new LinkedList<>();
        for (ProjectFolder projectFolder : homeProjects) {
            list.add(new PFile(Core.settingsController.editor.getProjectsDirectory(context) + "/" + projectFolder.tittle, projectFolder.tittle, null, new PFileSettings(0, false), PFile.Type.Project));
        }

        return list;
    }

    /**
     * Splits on both slash and backslash and matches whole segments only, so a/../b is rejected
     * while a..b is not.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) return true;
        }
        return false;
    }

    /**
     * Returns the backups-directory target for the uri's file name, or null after logging an error
     * when the name is unsafe or the canonical paths cannot be read.
     */
    private String getBackupPath(Uri uri) {
        String directory = Core.settingsController.editor.getBackupsDirectory(context);
        String name = StringUtils.getFileName(uri.getPath());
        File base = new File(directory);
        File target = new File(base, name);
        try {
            // Comparing against the base plus a separator requires the target to be strictly
            // inside the base, so a name that resolves to the base itself, its parent or a sibling
            // folder fails.
            if (target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                return directory + "/" + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Console.logError("IMPORTING " + name + " RESULT INVALID PATH");
        return null;
    }

    /**
     * Streams the uri's content through the content resolver into the given file.
     */
    private void importUri(Uri uri, String path, Context context) {
        try {
            boolean result = FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(uri), new File(path));
            // The copy result is logged on success and failure alike.
            Console.logError("IMPORTING " + path + " RESULT " + result);
        } catch (FileNotFoundException e) {
            // Thrown when the content resolver cannot open the uri; nothing is written.
            Console.logError("IMPORTING " + path + " RESULT EXCEPTION ");
            e.printStackTrace();
        }
    }

    /**
     * Replaces the immediate close with a confirmation; only the confirm button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        SweetAlertDialog dialog = new SweetAlertDialog(OpenSharedFile.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(OpenSharedFile.this.getResources().getString(R.string.activity_editor_exiteditor)).setContentText(OpenSharedFile.this.getResources().getString(R.string.activity_projectbrowser_exit)).setConfirmText(OpenSharedFile.this.getResources().getString(R.string.activity_editor_ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                quit();
            }
        }).setCancelText(OpenSharedFile.this.getResources().getString(R.string.activity_editor_cancel)).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        }).show();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving for another app ends the import session.
        quit();
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        // Any pause also finishes the activity, so an import session is never kept in the
        // background.
        quit();
        super.onPause();
    }

    private void quit() {
        finish();
    }
}
