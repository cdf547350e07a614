/*
 * Builds the long-press popup menu for entries in the project files panel, runs the action the
 * user picks, and opens world files. FileLongClick puts together a PopupMenu from three sources:
 * fixed items chosen by the entry's type, an XML menu that depends on whether the entry is a
 * directory, and MenuItem trees from JavaInjections providers, where entries with the same title
 * and type are merged. The click listener first offers the click to the injected items. If none
 * handles it, it compares the clicked title against the built-in titles and passes a folder path
 * derived from the entry to CreateFilesUtils dialogs, importers or deletion helpers. Creation and
 * deletion actions call callbacks.refresh, when it is non-null, so the panel reloads. onOpen
 * requests a save of the current world and then loads the chosen world file asynchronously.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Editor.Extensions.EditorAndroidExtras;
import com.valrerix.enginestable.Activities.Editor.Extensions.OnFileReturn;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Core.Components.EventListeners.SaveListener;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.AttachmentListener;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaInjections.JavaInjections;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Deletion;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Listener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Utils.Models.Obj.ObjImport;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.Project.FileUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;
import com.valrerix.enginestable.Utils.ProjectFile.PFile.Type;
import com.valrerix.enginestable.Utils.RealFilePath;

import java.io.File;
import java.util.LinkedList;

import org.ValreRix.ModelImporter.Blend;
import org.ValreRix.ModelImporter.DAE.DAE;
import org.ValreRix.ModelImporter.FBX;

/**
 * Holds only static helpers with no fields of its own; all state comes from the parameters and
 * from static fields of Core, such as Core.editor, Core.jCompiler and Core.eventListeners.
 */
public class FilesUtils {
    /**
     * Shows the context menu for pFile anchored at view. selectedPArts is joined to the loaded
     * project location with "/" to build the target File, while pFile.path supplies the folder
     * used by the built-in actions. callbacks may be null; every use checks it first. activity is
     * captured for dialogs, toasts and the importers; the file-import action only runs when
     * activity is non-null.
     */
    public static void FileLongClick(final Activity activity, final Context context, View view, final PFile pFile, final String selectedPArts, final Callbacks callbacks) {
        final PopupMenu popupMenu = new PopupMenu(context, view);
        // Model and prefab types get "copy to world". The title comes from a string resource, and
        // the listener compares against the same resource, so the two stay in step in every
        // language.
        if (pFile.type == Type.Object || pFile.type == Type.Vertex || pFile.type == Type.Obj || pFile.type == Type.Dae || pFile.type == Type.Blend || pFile.type == Type.Fbx) {
            popupMenu.getMenu().add(context.getResources().getString(R.string.activity_editor_pfilelongclick_copyworld));
        }
        if (pFile.type == Type.Plugin) {
            popupMenu.getMenu().add("Install plugin");
        }
        // Only Wavefront OBJ entries get the extraction items; both of them open the same
        // extraction popup.
        if (pFile.type == Type.Obj) {
            popupMenu.getMenu().add("Extract vertex");
            popupMenu.getMenu().add("Extract and copy to world");
        }

        // Imported model formats keep their converted objects in a sibling "<name>.meta/" folder;
        // these two items rebuild that folder or delete it.
        if (pFile.type == Type.Dae || pFile.type == Type.Blend || pFile.type == Type.Fbx) {
            popupMenu.getMenu().add("Reimport");
            popupMenu.getMenu().add("Clear imported data");
        }

        // Attaching a texture needs a selected game object that is not marked as garbage, so the
        // item is left out when nothing usable is selected.
        if (pFile.type == Type.Texture) {
            if(Core.editor.inspectorConfig.selectedGameObject != null){
                if(!Core.editor.inspectorConfig.selectedGameObject.isGarbage()){
                    popupMenu.getMenu().add("Attach to selected");
                }
            }
        }

        // After either branch below, allMenus is a nameless Folder root whose childs list collects
        // the injected top-level items. childs stays null until the first provider returns an
        // item.
        MenuItem allMenus = null;
        if (pFile.type == Type.Directory) {
            // Directory entries use the folder XML menu plus a file-picker import; the fixed
            // titles handled in the listener must match the titles in that menu resource.
            popupMenu.getMenuInflater().inflate(R.menu.project_view_long_click_folder, popupMenu.getMenu());
            popupMenu.getMenu().add("Import from Android");
            allMenus = new MenuItem(MenuItem.Type.Folder,"");
            // Builds the absolute target handed to providers and collapses doubled slashes. For
            // example, location "/p" and selectedPArts "/Assets" give "/p//Assets", which becomes
            // "/p/Assets".
            File target = new File((ProjectController.getLoadedProjectLocation(context)+"/"+selectedPArts).replace("//","/"));
            // Each registered directory-menu provider is asked in turn; a null result means that
            // provider adds nothing for this target.
            for(int i = 0;i<JavaInjections.filesDirectoryMenuCount();i++){
                MenuItem menuItem = JavaInjections.filesDirectoryMenuAt(i).getMenuItem(target);
               if(menuItem != null){
                   // Merge step: when an existing top-level item has the same title and the same
                   // type, the new item's children are merged into it instead of adding a second
                   // entry. So two providers that each add a "Tools" folder produce a single
                   // "Tools" submenu.
                   if(allMenus.childs != null){
                       boolean found = false;
                       for(int m = 0;m<allMenus.childs.size();m++){
                           MenuItem search = allMenus.childs.get(m);
                           if(search.tittle.equals(menuItem.tittle) && search.type == menuItem.type){
                               search.mergeChilds(menuItem.childs);
                               found = true;
                               break;
                           }
                       }

                       if(!found){
                           allMenus.childs.add(menuItem);
                       }
                   }else{
                       // The list is created lazily, so allMenus.childs == null later means no
                       // provider contributed anything.
                       allMenus.childs = new LinkedList<>();
                       allMenus.childs.add(menuItem);
                   }
               }
            }

            // Each merged top-level item is handed to propagateMenuItem, which adds it to the
            // Android menu; the order follows provider order with merges in place.
            if(allMenus.childs != null){
                for(int i=0; i<allMenus.childs.size(); i++){
                    com.valrerix.enginestable.Utils.PopupMenu.PopupMenu.propagateMenuItem(popupMenu,allMenus.childs.get(i));
                }
            }

        } else {
            // Non-directory entries use the file XML menu and the file-menu providers, with the
            // same merge-by-title-and-type rule as the directory branch.
            popupMenu.getMenuInflater().inflate(R.menu.project_view_long_click_file, popupMenu.getMenu());
            allMenus = new MenuItem(MenuItem.Type.Folder,"");

            // Same absolute-target construction as the directory branch, including the "//"
            // collapse.
            File target = new File((ProjectController.getLoadedProjectLocation(context)+"/"+selectedPArts).replace("//","/"));
            for(int i = 0;i<JavaInjections.filesDirectoryFileCount();i++){
                MenuItem menuItem = JavaInjections.filesDirectoryFileAt(i).getMenuItem(target);
                if(menuItem != null){
                    if(allMenus.childs != null){
                        boolean found = false;
                        for(int m = 0;m<allMenus.childs.size();m++){
                            MenuItem search = allMenus.childs.get(m);
                            if(search.tittle.equals(menuItem.tittle) && search.type == menuItem.type){
                                search.mergeChilds(menuItem.childs);
                                found = true;
                                break;
                            }
                        }
                        if(!found){
                            allMenus.childs.add(menuItem);
                        }
                    }else{
                        allMenus.childs = new LinkedList<>();
                        allMenus.childs.add(menuItem);
                    }
                }
            }
            // Adds the merged file-provider items to the Android menu in the same way as the
            // folder branch.
            if(allMenus.childs != null){
                for(int i=0; i<allMenus.childs.size(); i++){
                    com.valrerix.enginestable.Utils.PopupMenu.PopupMenu.propagateMenuItem(popupMenu,allMenus.childs.get(i));
                }
            }
        }
        // The anonymous listener can only capture effectively final locals, so allMenus is copied
        // here.
        final MenuItem finalAllMenus = allMenus;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                // Injected items take priority. find(item) looks through each top-level subtree
                // for the entry matching the clicked Android item. Only an entry with a non-null
                // onSelectedListener consumes the click; a match without a listener falls through
                // to the built-in title checks below.
                if(finalAllMenus != null && finalAllMenus.childs != null){
                    for(int i = 0;i<finalAllMenus.childs.size();i++){
                        MenuItem search = finalAllMenus.childs.get(i).find(item);
                        if(search != null){
                            if(search.onSelectedListener != null){
                                search.onSelectedListener.onSelected();
                                return true;
                            }
                        }
                    }
                }

                // trash is the folder that creation and export actions work in. For a directory it
                // is the path with "/" appended; for a file it is the parent path including its
                // trailing slash. For example, "Assets/Models/a.obj" gives "Assets/Models/", and
                // the directory "Assets/Models" gives "Assets/Models/".
                String trash = pFile.path + "/";
                if (pFile.type != Type.Directory) {
                    trash = pFile.path.substring(0, pFile.path.lastIndexOf("/") + 1);
                }
                // Same folder as trash, kept under a separate name for the OBJ folder extraction.
                String extractTarget = trash;
                if (item.getTitle().equals("Attach to selected")) {
                    if(Core.editor.inspectorConfig.selectedGameObject != null){
                        // For a Java entry, the class named by the file is attached to the
                        // selected object as a new component. Compile or attach errors come back
                        // through the listener and are shown in an alert.
                        if (pFile.type == Type.Java) {
                            Core.jCompiler.tryAttachClassHasNewComponent(Core.editor.inspectorConfig.selectedGameObject,StringUtils.getFileName(selectedPArts,true),new AttachmentListener() {
                                @Override
                                public void onError(final String log) {
                                    // The alert is built inside runOnUiThread, so it is created on
                                    // the UI thread whatever thread reports the error.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                            sweetAlertDialog.setTitle("Ops!");
                                            sweetAlertDialog.setContentText(log);
                                            sweetAlertDialog.setConfirmText("Ok");
                                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            });

                                            sweetAlertDialog.show();
                                        }
                                    });
                                }
                            });

                        }else if(pFile.type == Type.Texture){
                            // A failing component lookup is swallowed, which leaves modelRenderer
                            // null and leads to the "No ModelRenderer found" toast below.
                            ModelRenderer modelRenderer = null;
                            try{
                                modelRenderer = (ModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.ModelRenderer);
                            }catch (Exception ig){

                            }

                            if(modelRenderer != null){
                                if(modelRenderer.material != null){
                                    // Sets the material's "Texture" slot. The project root plus
                                    // "/" is stripped first, so an absolute selection is stored
                                    // relative to the project; a relative selection passes through
                                    // unchanged.
                                    modelRenderer.material.setTextureFile("Texture",selectedPArts.replace(ProjectController.getLoadedProjectLocation(context)+"/",""));
                                }else{
                                    Toast.makeText(activity,"No Material in ModelRenderer found",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(activity,"No ModelRenderer found",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }else
                    if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_copyworld))) {
                    // Prefab entries load directly by name and path. Vertex and OBJ entries go
                    // through loadObj instead.
                    if (pFile.type == Type.Object) {
                        WorldUtils.loadPrefab(StringUtils.getFileName(selectedPArts, true),selectedPArts);
                    } else if (pFile.type == Type.Vertex || pFile.type == Type.Obj) {
                        WorldUtils.loadObj(StringUtils.getFileName(selectedPArts, true),selectedPArts);
                    } else if (pFile.type == Type.Dae) {
                        // loaded records whether any previously imported object was found; only
                        // then is a fresh import skipped.
                        boolean loaded = false;
                        // The meta folder sits beside the source file under the source's name
                        // without its extension. For example, "Models/ship.dae" maps to
                        // "Models/ship.meta/" when removeExtension drops ".dae".
                        String meta = StringUtils.removeExtension(selectedPArts)+".meta/";
                        File file = new File(ProjectController.getLoadedProjectLocation(context)+"/"+meta);

                        // Load already imported objects; import the model only when none were found
                        if(file.exists()){
                            try {
                                // listFiles returns null if the path is not a readable directory;
                                // the for-each then throws, and the outer catch skips this step so
                                // the import fallback below still runs.
                                File[] children = file.listFiles();
                                for(File f: children){
                                    try{
                                        // Only children whose extension is in the OBJECT format
                                        // list are loaded, each as a prefab at meta plus the
                                        // child's name. A failure on one child is printed and the
                                        // loop moves on to the next.
                                        if(FormatDictionaries.formatMatch(StringUtils.getExtensionName(f.getAbsolutePath()),FormatDictionaries.OBJECT)){
                                            WorldUtils.loadPrefab(StringUtils.getFileName(f.getAbsolutePath(),true),meta+f.getName());
                                            loaded = true;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception ignored){}
                        }

                        if(!loaded){
                            // Nothing was found in the meta folder, so the DAE file is imported
                            // with true, the flag this action uses, as opposed to the false used
                            // by Reimport.
                            DAE.importFile(selectedPArts,activity,true);
                        }
                    } else if (pFile.type == Type.Blend) {
                        // Blend follows the DAE steps: load the objects found in the meta folder,
                        // and import only if none loaded.
                        boolean loaded = false;
                        String meta = StringUtils.removeExtension(selectedPArts)+".meta/";
                        File file = new File(ProjectController.getLoadedProjectLocation(context)+"/"+meta);

                        if(file.exists()){
                            try {
                                // A null listing ends this attempt through the outer catch,
                                // leaving loaded false.
                                File[] children = file.listFiles();
                                for(File f: children){
                                    try{
                                        if(FormatDictionaries.formatMatch(StringUtils.getExtensionName(f.getAbsolutePath()),FormatDictionaries.OBJECT)){
                                            WorldUtils.loadPrefab(StringUtils.getFileName(f.getAbsolutePath(),true),meta+f.getName());
                                            loaded = true;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception ignored){}
                        }

                        if(!loaded){
                            // No imported objects were loaded, so the Blend importer runs with the
                            // same true flag.
                            Blend.importFile(selectedPArts, activity,true);
                        }
                    }else if (pFile.type == Type.Fbx) {
                        // FBX uses the same meta-folder lookup; unlike the other two, its importer
                        // receives the Context rather than the Activity.
                        boolean loaded = false;
                        String meta = StringUtils.removeExtension(selectedPArts)+".meta/";
                        File file = new File(ProjectController.getLoadedProjectLocation(context)+"/"+meta);

                        if(file.exists()){
                            try {
                                // Same listing and per-child loading as the DAE branch, with the
                                // same exception handling.
                                File[] children = file.listFiles();
                                for(File f: children){
                                    try{
                                        if(FormatDictionaries.formatMatch(StringUtils.getExtensionName(f.getAbsolutePath()),FormatDictionaries.OBJECT)){
                                            WorldUtils.loadPrefab(StringUtils.getFileName(f.getAbsolutePath(),true),meta+f.getName());
                                            loaded = true;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception ignored){}
                        }

                        if(!loaded){
                            // Falls back to a fresh FBX import when the meta folder gave no
                            // objects.
                            FBX.importFile(selectedPArts, context,true);
                        }
                    }
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_open))) {
                    // The boolean from onOpen is ignored; for anything other than a world file,
                    // Open does nothing here.
                    FilesUtils.onOpen(pFile, activity);
                } else if (item.getTitle().equals("Install plugin")) {
                    // The plugin name is the text after the last "/" of pFile.path. For example,
                    // "Plugins/tools.plugin" gives "tools.plugin", and a path with no slash is
                    // used whole.
                    CreateFilesUtils.installPlugin(context, pFile.path, pFile.path.substring(pFile.path.lastIndexOf("/") + 1));
                } else if (item.getTitle().equals("Extract vertex")) {
                    if (pFile.type == Type.Obj) {
                        // Extraction writes new files, so the panel is refreshed on success; a
                        // failure leaves it unchanged.
                        CreateFilesUtils.ShowObjExtractPopup(context, selectedPArts, new PopupCallbacks() {
                            @Override
                            public void onSucess() {
                                if (callbacks != null) {
                                    callbacks.refresh();
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else if (item.getTitle().equals("Reimport")) {
                    // Reimport calls the same importers as copy-to-world but passes false and
                    // never looks at the existing meta folder.
                    if (pFile.type == Type.Dae) {
                        DAE.importFile(selectedPArts, activity,false);
                    }else if(pFile.type == Type.Blend){
                        Blend.importFile(selectedPArts, activity,false);
                    }else if(pFile.type == Type.Fbx){
                        FBX.importFile(selectedPArts, activity,false);
                    }
                } else if (item.getTitle().equals("Clear imported data")) {
                    // Guarded by type again because the title alone does not prove the entry is an
                    // imported model.
                    if (pFile.type == Type.Dae || pFile.type == Type.Blend || pFile.type == Type.Fbx) {
                        String meta = StringUtils.removeExtension(selectedPArts)+".meta/";
                        File file = new File(ProjectController.getLoadedProjectLocation(context)+"/"+meta);
                        if(file.exists()){

                            // The panel refreshes after both success and error, so a partly
                            // deleted meta folder is shown as it now is. The per-file callback
                            // does nothing.
                            Deletion.DodeleteFile(file, new Listener() {
                                @Override
                                public void onError() {
                                    if (callbacks != null) {
                                        callbacks.refresh();
                                    }
                                }

                                @Override
                                public void onFileDeleted() {

                                }

                                @Override
                                public void onSucess() {
                                    if (callbacks != null) {
                                        callbacks.refresh();
                                    }
                                }
                            });
                        }
                    }
                } else if (item.getTitle().equals("Extract and copy to world")) {
                    // After extraction succeeds, the generated prefab is loaded. It is named after
                    // the selected file and found as "<name>.go" inside the folder that
                    // ObjImport.getModelFolder returns for the selection.
                    CreateFilesUtils.ShowObjExtractPopup(context, selectedPArts, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            String go = StringUtils.getFileName(selectedPArts,true);
                            WorldUtils.loadPrefab(go,ObjImport.getModelFolder(selectedPArts)+"/"+go+".go");
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("Extract all OBJ files")) {
                    // This title is not added in code and must come from a menu resource or
                    // provider; it extracts every OBJ in the folder given by extractTarget.
                    CreateFilesUtils.ShowObjExtractFromFolderPopup(context, extractTarget, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }else
                    if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_folder))) {
                    // A new folder is created inside trash, and the panel refreshes on both
                    // outcomes so it matches the disk either way.
                    CreateFilesUtils.ShowNewFolderPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }
                    });
                } else if (item.getTitle().equals("Create ITJar")) {
                    // Export-style actions pass trash with the project location stripped and
                    // report only by toast; they never refresh the panel.
                    CreateFilesUtils.CreateITJar(activity, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), false, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals("Export package")) {
                    // The boolean argument separates each export title from its "(No Dependency)"
                    // twin: true here and false in the twin below.
                    CreateFilesUtils.ShowExportPopup(activity, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), true, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals("Export package (No Dependency)")) {
                    // Same package export as above with the dependency flag set to false.
                    CreateFilesUtils.ShowExportPopup(activity, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), false, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals("Export all folders packages")) {
                    // Exports one package for each child folder of the target folder; true keeps
                    // dependencies.
                    CreateFilesUtils.ShowExportFolderChildsPopup(context, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), true, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals("Export all folders packages (No Dependency)")) {
                    // Per-folder export with the dependency flag off.
                    CreateFilesUtils.ShowExportFolderChildsPopup(context, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), false, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals("Export all files packages")) {
                    // Exports one package for each child file of the target folder rather than
                    // each child folder.
                    CreateFilesUtils.ShowExportFolderChildFilesPopup(context, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), true, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals("Export all files packages (No Dependency)")) {
                    // Per-file export with the dependency flag off.
                    CreateFilesUtils.ShowExportFolderChildFilesPopup(context, trash.replace(ProjectController.getLoadedProjectLocation(context), ""), false, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Unknow error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_java))) {
                    // Script-type creations refresh the panel and then call recompileAll; the same
                    // pattern repeats for the shader, flow and module items below.
                    CreateFilesUtils.ShowNewJavaPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("ThermalFlow")) {
                    // Creates a ThermalFlow file in trash, followed by the same refresh and
                    // recompile.
                    CreateFilesUtils.ShowNewThermalFlowPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("NodeScript")) {
                    // Creates a NodeScript file in trash, followed by the same refresh and
                    // recompile.
                    CreateFilesUtils.ShowNewNS2Popup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("Creation utility")) {
                    // Unlike its neighbours, this item always targets the fixed "Shaders/" folder,
                    // whichever folder was long-pressed.
                    CreateFilesUtils.ShowNewShaderUtilityPopup(context, "Shaders/", new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("MaterialShader")) {
                    // Material shader creation in the clicked folder, followed by refresh and
                    // recompile.
                    CreateFilesUtils.ShowNewShaderPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("WorldShader")) {
                    // World shader creation, with the same refresh and recompile pattern.
                    CreateFilesUtils.ShowNewWorldShaderPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("CameraFilter")) {
                    // Camera filter creation, with the same refresh and recompile pattern.
                    CreateFilesUtils.ShowNewCameraFilterPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("VertexShader")) {
                    // Vertex shader creation, with the same refresh and recompile pattern.
                    CreateFilesUtils.ShowNewVertexShaderPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("FragmentShader")) {
                    // Fragment shader creation, with the same refresh and recompile pattern.
                    CreateFilesUtils.ShowNewFragmentShaderPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_module))) {
                    // The third argument chooses an empty module (false) or one with example
                    // content (true, in the next branch).
                    CreateFilesUtils.ShowNewModulePopup(context, trash, false, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_module_example))) {
                    // Same module dialog with the example flag set to true.
                    CreateFilesUtils.ShowNewModulePopup(context, trash, true, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                            Core.jCompiler.recompileAll();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_material))) {
                    // Asset creations from here down to the world item only refresh the panel;
                    // they do not recompile.
                    CreateFilesUtils.ShowMaterialPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_animation))) {
                    // Animation asset creation in trash, refreshing on success.
                    CreateFilesUtils.ShowAnimationPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("HPOP")) {
                    // HPOP creation in trash, refreshing on success.
                    CreateFilesUtils.ShowHPOPPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("TerrainData")) {
                    // TerrainData creation goes through the second-version terrain popup.
                    CreateFilesUtils.ShowTerrainData2Popup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals("Texture")) {
                    // Texture asset creation in trash, refreshing on success.
                    CreateFilesUtils.ShowTexturepopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_new_world))) {
                    // New world file in trash; it is not opened after creation.
                    CreateFilesUtils.ShowNewWorldPopup(context, trash, new PopupCallbacks() {
                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }else if(item.getTitle().equals(context.getResources().getString(R.string.activity_editor_pfilelongclick_delete))){
                    // Delete builds the absolute path from pFile.path, not from selectedPArts, and
                    // hands it to askDeleteFile. The follow-up work happens only in onSucess.
                    final String targetFile = ProjectController.getLoadedProjectLocation(context)+"/"+pFile.path;
                    Deletion.askDeleteFile(context, targetFile, new Listener() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFileDeleted() {

                        }

                        @Override
                        public void onSucess() {
                            if (callbacks != null) {
                                callbacks.refresh();
                            }

                            // A deleted Java file also loses its "<name>.meta/" sibling. For
                            // example, "Scripts/Player.java" maps to "Scripts/Player.meta/";
                            // replace changes every ".java" in the path. Recompiling afterwards
                            // keeps the compiled set in step with the remaining sources.
                            if(FormatDictionaries.formatMatch(StringUtils.getExtensionName(selectedPArts),FormatDictionaries.JAVA)){
                                File javaMeta = new File(ProjectController.getLoadedProjectLocation(context)+"/"+selectedPArts.replace(".java",".meta/"));
                                if(javaMeta.exists()){
                                    // DodeleteFile runs with no listener. When it returns true,
                                    // the folder File itself is also deleted; exceptions there are
                                    // printed only.
                                    if(Deletion.DodeleteFile(javaMeta,null)){
                                        try{
                                            javaMeta.delete();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Core.jCompiler.recompileAll();
                            }
                        }
                    });
                } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_refactor_duplicate))) {
                    // Folders are refused with a red snackbar; only single files go to the
                    // duplicate popup.
                    if(pFile.type == Type.Directory){
                        SnackMessage message = new SnackMessage("Duplicating folders are not supported yet.","Refactor", R.drawable.close_square, R.color.snackbar_red, SnackMessage.Time.SHORT);
                        SnackCore.addMessage(message);
                    }else{
                        CreateFilesUtils.ShowDuplicatePopup(context, pFile.path, new PopupCallbacks() {

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSucess() {
                                if (callbacks != null) {
                                    callbacks.refresh();
                                }
                            }
                        });
                    }
                }else if (item.getTitle().equals("Import from Android")) {
                    // trash is relative to the project; the copy goes into the project's folder.
                    final String folderTarget = ProjectController.getLoadedProjectLocation(context) + "/" + trash;
                    // Used only in the success toast to show the destination without the project
                    // root.
                    final String folderTargetNonRoot = trash.replace(ProjectController.getLoadedProjectLocation(context) + "/", "");
                    if(activity != null){
                        // The current work is saved before the picker opens. If saving fails, the
                        // import is dropped without a message.
                        Core.eventListeners.requestSave(activity, new SaveListener() {
                            @Override
                            public void onError(Activity activity) {

                            }

                            @Override
                            public void onSuccess(final Activity activity) {
                                EditorAndroidExtras.openFilePicking(activity, new OnFileReturn() {
                                    @Override
                                    public void onSuccess(int requestCode, int resultCode, final Intent data, Activity activity1) {
                                        // A null result Intent means no file came back, and
                                        // nothing is imported.
                                        if(data != null){
                                            Uri uri = data.getData();
                                            // Grants this package read access to the returned URI
                                            // before its path is read or copied.
                                            activity.grantUriPermission("com.valrerix.enginestable", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            String path = uri.getPath();
                                            // The raw URI path is used as the file name only if it
                                            // contains a "." or the project folder marker.
                                            // Otherwise, for example a path like "/document/raw",
                                            // it is resolved through RealFilePath.
                                            if(path == null || (!path.contains(".") && !path.contains("external_files_files/ValreRix/Projects"))){
                                                path = RealFilePath.getPath(context,uri);
                                            }
                                            // Destination is the target folder plus the picked
                                            // file's name, with a doubled slash from the join
                                            // collapsed.
                                            String targetFixed = folderTarget + "/"+StringUtils.getFileName(path);
                                            if(targetFixed.contains("//")){
                                                targetFixed = targetFixed.replace("//","/");
                                            }
                                            // importUri does the copy and returns false on
                                            // failure, which shows the short failure toast.
                                            if(EditorAndroidExtras.importUri(uri, targetFixed, activity)){
                                                Toast.makeText(activity, "("+StringUtils.getFileName(path)+") copied to ("+folderTargetNonRoot+") folder", Toast.LENGTH_LONG).show();
                                            }else{
                                                Toast.makeText(activity, "failed to import image", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                // Every click that reaches the built-in checks is reported as handled, including
                // titles that matched none of them.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns true only for world files, right after the save request is issued and before the
     * world has loaded; other types return false and nothing happens.
     */
    public static boolean onOpen(final PFile file, final Activity activity) {
        if (file.type == Type.World) {

            // The open world is saved first; a failed save shows a toast and the new world is not
            // loaded.
            Core.eventListeners.requestSave(activity, new SaveListener() {
                @Override
                public void onError(Activity activity) {
                    Toast.makeText(activity,"Failed to save current world.",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Activity activity1) {
                    // Splits the path into the folder and file name the loader expects. For
                    // example, "/proj/Files/Worlds/Main.world" with location "/proj" gives
                    // "/Files/Worlds/Main.world", then folder "/Files/Worlds/" and name
                    // "Main.world". After the next lines, file names this String and no longer the
                    // parameter.
                    final String fileName = "/"+file.path.replace(ProjectController.getLoadedProjectLocation(activity) + "/", "");
                    final String folder = fileName.substring(0,fileName.lastIndexOf("/")+1);
                    final String file = fileName.replace(folder,"");
                    Toast.makeText(activity1,"The world will be loaded, please wait a second.",Toast.LENGTH_SHORT).show();

                    // If loading fails, onFailed makes a default "World" scene under
                    // "/Files/Worlds/" and returns a World pointing at World.world there.
                    // createExampleWhenOpen is set on that replacement.
                    WorldController.loadWorldAsync(folder, file, true, new WorldController.LoadListener() {
                        @Override
                        public World onFailed() {
                            FileUtils.makeScene("/Files/Worlds/", "World", activity);
                            World world = new World();
                            world.fileName = "World.world";
                            world.folder = "/Files/Worlds/";
                            world.createExampleWhenOpen = true;
                            return world;
                        }
                    });
                }
            });

            return true;
        }

        return false;
    }
}
