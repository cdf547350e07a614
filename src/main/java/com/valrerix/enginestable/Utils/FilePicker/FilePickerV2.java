/*
 * Shows a popup that lets the user pick one file inside the loaded project folder and reports the
 * choice to a PickerListener. open builds the popup, and inside its onShow callback the
 * constructor wires the views. It sets up a FilesExplorer whose left panel lists only folders and
 * whose content panel lists only files, narrowed by the listener's wanted format. Every listing
 * goes through listFilesAtFolder with a ListFilter, and content for non-root folders also gets ad
 * placeholders mixed in. The last folder picked in the left panel is kept in a static field so the
 * next picker reopens there, and Done, None and Cancel all dismiss the popup before anything else.
 */
package com.valrerix.enginestable.Utils.FilePicker;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valrerix.enginestable.Activities.Editor.Panels.TimerAds.TimerAdsPanel;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.PopupWindow;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Data.ADElement;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFile;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFolder;
import com.valrerix.enginestable.Utils.FileExplorer.FilesExplorer;
import com.valrerix.enginestable.Utils.FileExplorer.Listeners.ExplorerListener;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class FilePickerV2 {

    /**
     * Path of the last left-panel folder, relative to the project location, shared by all picker
     * instances; onCreate jumps back to it when it is non-empty, so it survives between openings.
     */
    private static String selectedFolder;
    private View root;
    private Activity activity;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Lets the picker close the popup that hosts it without holding the popup itself; open
     * supplies one that calls popupWindow.dismiss.
     */
    private ClassInterface classInterface;
    private PickerListener pickerListener;

    private TextView tittle;
    private TextView selectedFileTextView;
    private TextInputEditText folderTIET;
    private TextInputLayout folderTIL;
    private TextInputEditText searchTIET;
    /**
     * Drives both panels; it asks back for its contents through the ExplorerListener set in
     * onCreate and holds the current file selection read by Done.
     */
    private FilesExplorer filesExplorer;

    /**
     * Both arguments are checked first, so a null fails fast with a NullPointerException carrying
     * the given message instead of failing later inside a popup callback.
     */
    public static void open(Activity activity, PickerListener pickerListener) {

        Objects.requireNonNull(pickerListener, "pickerListener can't be null");
        Objects.requireNonNull(activity, "activity can't be null");

        PopupWindow popupWindow = new PopupWindow(R.layout.file_picker_v2, activity);

        popupWindow.setListener(new Listener() {
            @Override
            public void onShow(View root, Context context) {
                // The picker is built only here, from the root view the popup hands to onShow, so
                // the layout's views exist before onCreate looks them up.
                new FilePickerV2(root, activity, new ClassInterface() {
                    @Override
                    public void dismiss() {
                        popupWindow.dismiss();
                    }
                }, pickerListener);
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onError(String error, Throwable throwable) {

            }
        });

        popupWindow.setCancelOnBackButton(false);
        popupWindow.show();

    }

    /**
     * The activity doubles as the context; onCreate runs immediately, so the view passed in must
     * already contain the file_picker_v2 ids.
     */
    public FilePickerV2(View view, Activity activity, ClassInterface classInterface, PickerListener pickerListener) {
        this.root = view;
        this.activity = activity;
        this.context = activity;
        this.classInterface = classInterface;
        this.pickerListener = pickerListener;
        this.layoutInflater = LayoutInflater.from(activity);

        onCreate(root);
    }

    private void onCreate(View root) {

        tittle = root.findViewById(R.id.tittle);

        // The title names the wanted format when one is set, otherwise it falls back to the
        // generic text; a null or empty format both count as no filter.
        String wantedFormat = pickerListener.getWantedFormat();
        if (wantedFormat != null && !wantedFormat.isEmpty()) {
            tittle.setText(new MLString("Select any ", "Selecione qualquer ").toString()+ FormatDictionaries.getFormatTittle(pickerListener.getWantedFormat()));
        } else {
            tittle.setText(new MLString("Select any file", "Selecione qualquer arquivo").toString());
        }

        selectedFileTextView = root.findViewById(R.id.selectedFile);
        selectedFileTextView.setText(new MLString("Select file: none", "Arquivo selecionado: nenhum").toString());

        folderTIET = root.findViewById(R.id.folder);
        folderTIL = root.findViewById(R.id.foldertil);

        searchTIET = root.findViewById(R.id.search);

        // Only IME_ACTION_DONE is handled, and it just shows a toast; returning false leaves the
        // key event to the default editor handling.
        folderTIET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Editable textEditable = folderTIET.getText();
                    if (textEditable != null) {
                        String text = textEditable.toString();
                        Toast.makeText(context, new MLString("This feature will be added soon!", "Essa funcionalidade será adicionado em breve!").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        searchTIET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Editable textEditable = folderTIET.getText();
                    if (textEditable != null) {
                        String text = textEditable.toString();
                        Toast.makeText(context, new MLString("This feature will be added soon!", "Essa funcionalidade será adicionado em breve!").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        filesExplorer = new FilesExplorer(root.findViewById(R.id.filesexplorer), activity);
        filesExplorer.setExplorerListener(new ExplorerListener() {
            @Override
            public List<EElement> listAtLeftPanel(EElement item) {
                return listFilesAtFolderInLeftPanel(item);
            }

            @Override
            public List<EElement> listRootLeftPanel() {
                return createRootLeftPanel();
            }

            @Override
            public List<EElement> listAtDisplayFolder(EElement item) {
                if (item == null) return createRootViewContent();
                return createViewContentAtFolder(item);
            }

            @Override
            public void onLeftSelected(EElement item) {
                // The explorer opens the element before anything else, then the folder field shows
                // its path with the "<project location>/" prefix stripped; a path outside the
                // project stays whole because the replace finds nothing.
                filesExplorer.openElement(item);
                if (item != null) {
                    String path = item.path;
                    selectedFolder = path.replace(Core.projectController.getLoadedProjectLocation(context) + "/", "");
                    folderTIET.setText(selectedFolder);

                    // The hint is cleared when there is text so it does not sit over the shown
                    // path, and it comes back as "Folder" when the path is empty or nothing is
                    // selected.
                    if (!path.isEmpty()) {
                        folderTIL.setHint("");
                    } else {
                        folderTIL.setHint("Folder");
                    }
                } else {
                    folderTIL.setHint("Folder");
                }
            }

            @Override
            public void onViewContentSelected(EElement item) {

                if (item != null) {
                    // Only the label changes here; the path that Done returns is read back from
                    // filesExplorer.getSelectedFile, not from this text.
                    String displayName = item.path.replace(Core.projectController.getLoadedProjectLocation(context) + "/", "");
                    selectedFileTextView.setText(new MLString("Select file: ", "Arquivo selecionado: ").toString() + displayName);
                } else {
                    selectedFileTextView.setText(new MLString("Select file: none", "Arquivo selecionado: nenhum").toString());
                }
            }

            @Override
            public void onOpenCloseLeftElement(EElement toOpen, boolean selectMode) {
                // Opening or closing a folder also selects it only in select mode; a plain expand
                // leaves the selection alone.
                if (selectMode) {
                    filesExplorer.setSelectedLeftElement(toOpen);
                }
            }

            @Override
            public void onLeftLongClick(EElement item, View view) {

            }

            @Override
            public void onContentLongClick(EElement item, View view) {

            }
        });
        // Inflated only after the listener is set, because the explorer fills its panels by
        // calling that listener.
        filesExplorer.inflate();

        Button cancel = root.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling the listener, so the caller gets no onSelected at
                // all, unlike None, which reports null.
                classInterface.dismiss();
            }
        });

        Button none = root.findViewById(R.id.none);
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the listener runs with the popup already
                // closing.
                classInterface.dismiss();
                pickerListener.onSelected(null);
            }
        });

        Button done = root.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classInterface.dismiss();
                pickerListener.onSelected(filesExplorer.getSelectedFile());
            }
        });

        // Restores the folder from an earlier picker; it runs last so the explorer is already
        // inflated when goTo is called.
        if (selectedFolder != null && !selectedFolder.isEmpty()) {
            filesExplorer.goTo(selectedFolder, Core.projectController.getLoadedProjectLocation(context) + "/");
        }

    }

    /**
     * Lists only the files in the folder that match the wanted format, then mixes in ad
     * placeholders when ads are allowed.
     */
    private List<EElement> createViewContentAtFolder(EElement folder) {

        List<EElement> view = new LinkedList<>();
        listFilesAtFolder(folder.path, view, new ListFilter() {
            @Override
            public boolean include(File f) {

                String wantedFormat = pickerListener.getWantedFormat();

                // Folders are left out of the content panel because the left panel is where they
                // are browsed.
                if (f.isDirectory()) return false;

                if (wantedFormat != null && !wantedFormat.isEmpty()) {

                    if (FormatDictionaries.formatMatch(f.getName(), wantedFormat)) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return true;
                }
            }
        });

        if (AdmobAds.canShow() && !TimerAdsPanel.isBlocked()) {

            // With fewer than 30 entries, including none, a single ad goes at the end, so an empty
            // folder still shows one placeholder.
            int max = 30;

            if (view.size() < max) {
                view.add(new ADElement());
            } else {

                int sections = (int) Mathf.ceil((float) view.size() / (float) max);  //divide total size by max size who can be shown at this part, example, total view size is 120, and max size is 30, result of 'int sections' is 4
                int sectionSize = (int) Mathf.ceil((float) view.size() / (float) sections);     //divide total size by Sections, example, 120 / 4, result is 30, now we know that every 30 elements of view, need has one Ad placeholder  //now we have 'int sectionSize' saying how many in every section need has one placeholder

                // With 120 files, placeIndex comes out as 30, 60, 90 and 120; each insert grows
                // the list by one, so by the last step the size is 123 and 120 is still a valid
                // insert position.
                for (int i = 0; i < sections; i++) {

                    int placeIndex = i * sectionSize + sectionSize;
                    placeIndex = Mathf.clamp(0, placeIndex, view.size() - 1);
                    view.add(placeIndex, new ADElement());

                }

            }

        }

        return view;

    }

    /**
     * Same format filter as for sub-folders, but it lists the project root and adds no ad
     * placeholders.
     */
    private List<EElement> createRootViewContent() {

        List<EElement> view = new LinkedList<>();
        listFilesAtFolder(Core.projectController.getLoadedProjectLocation(context), view, new ListFilter() {
            @Override
            public boolean include(File f) {

                String wantedFormat = pickerListener.getWantedFormat();

                if (f.isDirectory()) return false;

                if (wantedFormat != null && !wantedFormat.isEmpty()) {

                    if (FormatDictionaries.formatMatch(f.getName(), wantedFormat)) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return true;
                }

            }
        });

        return view;

    }

    /**
     * The left panel's top level holds only the folders directly under the loaded project
     * location.
     */
    private List<EElement> createRootLeftPanel() {

        List<EElement> list = new LinkedList<>();
        listFilesAtFolder(Core.projectController.getLoadedProjectLocation(context), list, new ListFilter() {
            @Override
            public boolean include(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return false;
            }
        });

        return list;

    }

    /**
     * Same folder-only filter as the root, applied to one expanded folder; the children check
     * inside listFilesAtFolder then marks only folders that hold subfolders as expandable.
     */
    private List<EElement> listFilesAtFolderInLeftPanel(EElement folder) {

        List<EElement> list = new LinkedList<>();
        listFilesAtFolder(folder.path, list, new ListFilter() {
            @Override
            public boolean include(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return false;
            }
        });
        return list;

    }

    //ListFilter is an interface with a method named 'include' that returns true or false; if 'include' returns 'true' for a file, it is added to fileList, else it is ignored
    private void listFilesAtFolder(String path, List<EElement> fileList, ListFilter listFilter) {

        // The path goes through StringUtils.fixPath before use; a path that is not a directory
        // returns at once and leaves fileList unchanged.
        File fo = new File(StringUtils.fixPath(path));

        if (!fo.isDirectory()) {
            return;
        }

        // listFiles returns null on an I/O error, and its order is not defined, so entries are
        // added in whatever order the file system gives them.
        File[] files = fo.listFiles();

        if (files != null) {

            for (File f : files) {
                if (f != null) {
                    if (listFilter.include(f)) {
                        if (f.isDirectory()) {

                            // The folder is marked as having children only if at least one direct
                            // entry passes the same filter, so in the left panel a folder holding
                            // only files shows as a leaf.
                            EFolder folder = new EFolder(f.getName(), f.getAbsolutePath());
                            File[] subFolders = f.listFiles();

                            if (subFolders != null && subFolders.length > 0) {

                                folder.setHaveChildren(false);

                                for (File subFile : subFolders) {
                                    if (listFilter.include(subFile)) {
                                        folder.setHaveChildren(true);
                                        break;
                                    }
                                }

                            } else {
                                folder.setHaveChildren(false);
                            }

                            fileList.add(folder);
                        } else {
                            EFile file = new EFile(f.getName(), f.getAbsolutePath(), null);

                            // A file's children come from a sibling entry named after it without
                            // the extension plus ".meta", so "hero.png" looks at "hero.meta". It
                            // counts only when listFiles on it returns entries, so a plain file of
                            // that name yields no children.
                            File metaFile = new File(StringUtils.removeExtension(f.getAbsolutePath()) + ".meta");
                            if (metaFile.exists()) {
                                File[] children = metaFile.listFiles();
                                if (children != null && children.length > 0) {
                                    file.setHaveChildren(false);

                                    for (File subFile : children) {
                                        if (listFilter.include(subFile)) {
                                            file.setHaveChildren(true);
                                            break;
                                        }
                                    }

                                } else {
                                    file.setHaveChildren(false);
                                }
                            } else {
                                file.setHaveChildren(false);
                            }

                            fileList.add(file);
                        }
                    }
                }
            }

        }

    }

}
