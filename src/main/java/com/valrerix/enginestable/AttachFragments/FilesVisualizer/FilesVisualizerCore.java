/*
 * Static link between callers and whichever files fragment currently shows. show stores the root
 * list and pushes it to the registered listener, updateList pushes a list without storing it, and
 * refresh re-pushes the stored list. With no listener registered, only show has a lasting effect:
 * it saves the list for a fragment to read when it builds its view.
 */
package com.valrerix.enginestable.AttachFragments.FilesVisualizer;

import android.content.Context;

import com.valrerix.enginestable.AttachFragments.FolderSelector.FragmentListener;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.LinkedList;
import java.util.List;

public abstract class FilesVisualizerCore {
    /**
     * Set by the fragment when its view is created and cleared when that view is destroyed.
     */
    public static FragmentListener fragmentListener;
    public static List<PFile> folders = new LinkedList<>();

    public static void show(Context context, List<PFile> folders){
        FilesVisualizerCore.folders = folders;

        if(fragmentListener != null){
            fragmentListener.setFolders(folders);
        }
    }

    public static void updateList(List<PFile> list){
        if(fragmentListener != null) fragmentListener.setFolders(list);
    }

    public static void refresh(){
        if(fragmentListener != null) fragmentListener.setFolders(folders);
    }

}
