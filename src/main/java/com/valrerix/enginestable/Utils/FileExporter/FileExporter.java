/*
 * Builds a popup chooser that yields a full save path inside the loaded project. open wires a
 * PopupWindow whose onShow creates the exporter on the inflated root. onCreate fills the title and
 * name from the listener, derives the starting folder from its example path, and hooks a
 * FilesExplorer whose callbacks list subfolders and matching files and keep selectedFolder and the
 * folder label in step. Done checks the name, adds the extension if needed, closes the popup and
 * reports folder plus name.
 */
package com.valrerix.enginestable.Utils.FileExporter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.PopupWindow;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFile;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFolder;
import com.valrerix.enginestable.Utils.FileExplorer.FilesExplorer;
import com.valrerix.enginestable.Utils.FileExplorer.Listeners.ExplorerListener;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Popup "save as" chooser over the loaded project: the user picks a folder on the left (the files of
 * the wanted format are shown on the right) and types a file name. The full path of the target file
 * is sent to ExporterListener.onSelected; cancel sends nothing.
 */
public class FileExporter {

    private final Activity activity;
    private final Context context;
    private final ExporterListener exporterListener;
    private final PopupWindow popupWindow;

    private FilesExplorer filesExplorer;
    private TextInputEditText nameTIET;
    private TextView folderTextView;
    /**
     * Selected folder relative to the project, "" for the project root.
     */
    private String selectedFolder = "";

    public static void open(Activity activity, ExporterListener exporterListener) {
        Objects.requireNonNull(activity, "activity can't be null");
        Objects.requireNonNull(exporterListener, "exporterListener can't be null");

        PopupWindow popupWindow = new PopupWindow(R.layout.file_exporter, activity);
        popupWindow.setListener(new Listener() {
            @Override
            public void onShow(View root, Context context) {
                // Created only once the popup is shown, because it needs the inflated root;
                // nothing stores the instance, and the view listeners set in onCreate keep it
                // reachable.
                new FileExporter(root, activity, popupWindow, exporterListener);
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onError(String error, Throwable throwable) {
            }
        });
        // The back button does not close the chooser; the cancel and done buttons do.
        popupWindow.setCancelOnBackButton(false);
        popupWindow.show();
    }

    private FileExporter(View root, Activity activity, PopupWindow popupWindow, ExporterListener exporterListener) {
        this.activity = activity;
        this.context = activity;
        this.popupWindow = popupWindow;
        this.exporterListener = exporterListener;
        onCreate(root);
    }

    private String getProjectLocation() {
        return ProjectController.getLoadedProjectLocation(context);
    }

    private String getFormat() {
        // Strips one leading dot, so ".obj" and "obj" both give "obj"; null gives "", which means
        // no file filter and no extension added.
        String format = exporterListener.getFileFormat();
        if (format == null) return "";
        return format.startsWith(".") ? format.substring(1) : format;
    }

    private void onCreate(View root) {
        TextView tittle = root.findViewById(R.id.tittle);
        String format = getFormat();
        // With format "obj" the title reads "Save as .obj"; with no format it is just "Save as ".
        tittle.setText(new MLString("Save as ", "Salvar como ").toString() + (format.isEmpty() ? "" : "." + format));

        folderTextView = root.findViewById(R.id.folder);
        nameTIET = root.findViewById(R.id.name);
        String exampleName = exporterListener.getExampleFileName();
        nameTIET.setText(exampleName != null ? exampleName : "");

        String examplePath = exporterListener.getExamplePath();
        if (examplePath != null) {
            // Made relative by removing the project location text: with project "/p/Game" and
            // example "/p/Game/Models/", selectedFolder becomes "Models".
            selectedFolder = trimSlashes(examplePath.replace(getProjectLocation(), ""));
        }
        folderTextView.setText(selectedFolder);

        filesExplorer = new FilesExplorer(root.findViewById(R.id.filesexplorer), activity);
        filesExplorer.setExplorerListener(new ExplorerListener() {
            @Override
            public List<EElement> listAtLeftPanel(EElement element) {
                return list(element.path, true);
            }

            @Override
            public List<EElement> listRootLeftPanel() {
                return list(getProjectLocation(), true);
            }

            @Override
            public List<EElement> listAtDisplayFolder(EElement element) {
                return list(element == null ? getProjectLocation() : element.path, false);
            }

            @Override
            public void onOpenCloseLeftElement(EElement element, boolean newState) {
                // Opening a folder in the left panel also selects it; closing one leaves the
                // selection as it was.
                if (newState) filesExplorer.setSelectedLeftElement(element);
            }

            @Override
            public void onLeftSelected(EElement element) {
                filesExplorer.openElement(element);
                // A null element means the project root, stored as "".
                selectedFolder = element == null ? "" : trimSlashes(element.path.replace(getProjectLocation(), ""));
                folderTextView.setText(selectedFolder);
            }

            @Override
            public void onContentLongClick(EElement element, View longClick) {
            }

            @Override
            public void onViewContentSelected(EElement element) {
                // Picking an existing file takes its name, to write over it.
                if (element != null) nameTIET.setText(StringUtils.getFileName(element.path, true));
            }

            @Override
            public void onLeftLongClick(EElement element, View longClick) {
            }
        });
        filesExplorer.inflate();
        // The project root is already shown after inflate, so navigation is needed only for a
        // subfolder; the base passed ends in a slash to match the relative selectedFolder.
        if (!selectedFolder.isEmpty()) {
            filesExplorer.goTo(selectedFolder, getProjectLocation() + "/");
        }

        Button cancel = root.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        Button done = root.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = nameTIET.getText();
                String name = editable != null ? editable.toString().trim() : "";
                // Names with a path separator, or "..", are refused so the file is written
                // directly in the selected folder.
                if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")) {
                    Toast.makeText(context, new MLString("Invalid file name", "Nome de arquivo inválido").toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                String format = getFormat();
                // With format "obj", "car" becomes "car.obj"; a name formatMatch already accepts
                // for the extension is kept as typed.
                if (!format.isEmpty() && !FormatDictionaries.formatMatch(name, "." + format)) {
                    name = name + "." + format;
                }
                // The root case avoids a double slash: "/p/Game" + "/" + name, versus
                // "/p/Game/Models/" + name.
                String folder = selectedFolder.isEmpty() ? getProjectLocation() : getProjectLocation() + "/" + selectedFolder;
                // The popup is dismissed before the listener runs, so onSelected sees the chooser
                // already closed.
                popupWindow.dismiss();
                exporterListener.onSelected(folder + "/" + name);
            }
        });
    }

    /**
     * Removes every leading and trailing '/': "/Models/cars/" gives "Models/cars", and "/" gives
     * "".
     */
    private static String trimSlashes(String path) {
        String result = path;
        while (result.startsWith("/")) result = result.substring(1);
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Folders of a folder (folders true), or its files of the wanted format, sorted by name.
     */
    private List<EElement> list(String path, boolean folders) {
        List<EElement> list = new LinkedList<>();
        // listFiles returns null for a path that is not a readable folder, which yields an empty
        // list instead of an error.
        File[] files = new File(path).listFiles();
        if (files == null) return list;
        // Files sort by abstract path name, and within one folder that orders them by name.
        Arrays.sort(files);
        String format = getFormat();
        for (File f : files) {
            if (folders && f.isDirectory()) {
                EFolder folder = new EFolder(f.getName(), f.getAbsolutePath());
                // Only subfolders count: a folder holding nothing but files is marked as having no
                // children, since the left panel lists folders only.
                File[] children = f.listFiles();
                boolean haveFolders = false;
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory()) {
                            haveFolders = true;
                            break;
                        }
                    }
                }
                folder.setHaveChildren(haveFolders);
                list.add(folder);
            } else if (!folders && f.isFile() && (format.isEmpty() || FormatDictionaries.formatMatch(f.getName(), "." + format))) {
                list.add(new EFile(f.getName(), f.getAbsolutePath(), null));
            }
        }
        return list;
    }
}
