/*
 * Static meeting point between the code that opens the folder selector and the fragment that shows
 * it. show stores the root folders and the selection Listener, then has any registered fragment
 * rebuild from them. If no fragment is registered yet, the fragment reads folders when it creates
 * its view.
 */
package com.valrerix.enginestable.AttachFragments.FolderSelector;

import android.content.Context;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.LinkedList;
import java.util.List;

public abstract class FolderSelectorCore {

    public static Listener listener;

    public static List<PFile> folders = new LinkedList<>();
    public static FragmentListener fragmentListener;

    public static void show(Context context, List<PFile> folders, Listener listener){
        FolderSelectorCore.folders = folders;
        FolderSelectorCore.listener = listener;

        if(fragmentListener != null) fragmentListener.setFolders(folders);
    }

    /**
     * Pushes the given list without storing it, so refresh and a newly created fragment view still
     * use the folders from show.
     */
    public static void updateList(List<PFile> folders){
        if(fragmentListener != null) fragmentListener.setFolders(folders);
    }

    public static void refresh(){
        if(fragmentListener != null) fragmentListener.setFolders(folders);
    }

}
