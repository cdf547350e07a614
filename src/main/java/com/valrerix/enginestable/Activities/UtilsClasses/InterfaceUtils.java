/*
 * Builds Android popup menus that let the user pick a shader from a nested folder tree or a string
 * from a plain list, and reports the pick through a callback. Shader menus start at the active
 * renderer's template dictionary. Picking a folder opens a fresh popup for that folder's children,
 * so navigation goes one level deeper per click. Menu items hold only their titles, so each click
 * handler finds the chosen entry again by comparing titles against its list. A null context makes
 * every method do nothing.
 */
package com.valrerix.enginestable.Activities.UtilsClasses;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valrerix.enginestable.Core.Components.Settings.Engine.Shaders.Shader;
import com.valrerix.enginestable.Engines.Engine.Engine;

import java.util.List;

public class InterfaceUtils {

    /**
     * A null parent makes showShadersLevel read the renderer's template dictionary, so this always
     * opens the top level.
     */
    public static void showShadersPopup(Context context, View holder, ShadersCallBack callBack){
        if(context != null){
            showShadersLevel(context, holder, null, callBack);
        }
    }

    public static void showShadersLevel(Context context, View holder, Shader parent, ShadersCallBack callBack){

        if(context != null){
            PopupMenu menu = new PopupMenu(context, holder);

            List<Shader> finalGlobalList = null;

            if(parent == null){
                // Any failure reaching the active renderer is printed and leaves the list null, so
                // an empty popup is still shown.
                try{

                    finalGlobalList = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.getDictionary();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                finalGlobalList = parent.getChildren();
            }

            if(finalGlobalList != null){
                for(int i1 = 0; i1<finalGlobalList.size();i1++){
                    Shader shader = finalGlobalList.get(i1);

                    // Folders get a " >" suffix, and folders with no children are left out of the
                    // menu.
                    if(shader.getType() == Shader.Type.Folder){
                        if(shader.childrenCount() > 0){
                            menu.getMenu().add(shader.getTittle() + " >");
                        }
                    }else{
                        menu.getMenu().add(shader.getTittle());
                    }
                }
            }

            // The anonymous listener needs an effectively final copy, because finalGlobalList is
            // assigned more than once.
            List<Shader> finalGlobalList1 = finalGlobalList;
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    List<Shader> list = null;

                    // At child levels the list is read again from parent, so it reflects the
                    // children at click time.
                    if(parent == null){
                        list = finalGlobalList1;
                    }else{
                        list = parent.getChildren();
                    }

                    Shader shader = null;
                    // The last matching entry wins, e.g. two shaders both titled "Blur" resolve to
                    // the later one.
                    for(int i = 0; i<list.size();i++){

                        Shader itemShader = list.get(i);

                        // Rebuilds the label the menu used, so a folder "Effects" matches the item
                        // "Effects >".
                        if(item.getTitle().toString().equals(itemShader.getTittle() + (itemShader.getType() == Shader.Type.Folder ? " >" : ""))){
                            shader = itemShader;
                        }

                    }

                    if(shader != null){

                        // The callback fires only for a non-folder; a folder reopens the menu one
                        // level deeper with the same holder and callback.
                        if(shader.getType() == Shader.Type.Folder){
                            showShadersLevel(context, holder, shader, callBack);
                        }else{
                            if(callBack != null){
                                callBack.onSelected(shader.getTotalTittle());
                            }
                        }

                    }

                    // Returning true marks the click as handled.
                    return true;
                }
            });

            menu.show();
        }

    }

    /**
     * Shows each string of itens as a menu item and reports the picked item's position in itens
     * together with its title.
     */
    public static void showDropdown(Context context, View holder, List<String> itens, DropdownCallbacks callBack){
        if(context != null){

            PopupMenu menu = new PopupMenu(context, holder);

            for(String s : itens) menu.getMenu().add(s);

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Takes the index of the first equal string, so with ["A","B","A"] picking
                    // either "A" reports 0; if nothing matches, 0 is reported.
                    int id = 0;
                    int i = 0;
                    for(String s : itens){
                        if(s.equals(item.getTitle().toString())){
                            id = i;
                            break;
                        }
                        i++;
                    }

                    if(callBack != null) callBack.onSelected(id, item.getTitle().toString());

                    return true;
                }
            });
            // Errors thrown by show, as well as exceptions, are printed and swallowed, so the
            // caller is not affected when the popup cannot open.
            try{
                menu.show();
            }catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

}
