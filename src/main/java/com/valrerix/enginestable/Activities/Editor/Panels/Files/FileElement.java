/*
 * A project file entry for the explorer that marks Java sources whose compiled class reports
 * errors and shows their names in the accent color. preBindOnViewContent sets the flag that
 * getTextColor and getSelectedTextColor read, so the colors follow the most recent bind.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeViewHolder;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFile;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EFolder;
import com.valrerix.enginestable.Utils.FileExplorer.Holders.ViewContentHolder;
import com.valrerix.enginestable.Utils.FormatDictionaries;

public class FileElement extends EFile {

    /**
     * Read by both color getters; starts false.
     */
    private boolean containsErrors = false;

    public FileElement(String name, String path, EFolder parent) {
        super(name, path, parent);
    }

    @Override
    public void preBindOnViewContent(Context context, ViewContentHolder holder) {
        super.preBindOnViewContent(context, holder);

        //Compile errors java
        if(FormatDictionaries.formatMatch(path,FormatDictionaries.JAVA)){
            // Looks the class up by the name StringUtils.getFileName returns with true; when no
            // class is found the flag keeps whatever value the previous bind left.
            JavaMetaInfo metaInfo = Core.jCompiler.findClass(StringUtils.getFileName(path,true));
            if(metaInfo != null){
                if(metaInfo.compileErrors){
                    System.out.println("Java meta listener found with errors " + metaInfo.className);
                    containsErrors = true;
                }else{
                    containsErrors = false;
                }
            }
        }

    }

    @Override
    public int getTextColor() {
        if(containsErrors){
            // Normal and selected text both switch to the accent color while errors are flagged;
            // otherwise EFile's colors apply.
            return R.color.colorAccent;
        }
        return super.getTextColor();
    }

    @Override
    public int getSelectedTextColor() {
        if(containsErrors){
            return R.color.colorAccent;
        }
        return super.getSelectedTextColor();
    }

    @Override
    public TreeViewHolder newLeftHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {
        // Inflating with attachToRoot false takes layout params from parent without adding the
        // view to it.
        return new TreeViewHolder(layoutInflater.inflate(R.layout.tree_list_view_default_item, parent, false));
    }

    @Override
    public ViewContentHolder newViewContentHolder(Context context, ViewGroup parent, LayoutInflater layoutInflater) {
        return new ViewContentHolder(layoutInflater.inflate(R.layout.editor3d_panel_files_content_view_item, parent, false));
    }
}
