/*
 * Refers to a tag by its GUID and keeps the resolved Tag object in a cache that getTag rebuilds
 * whenever the GUID changes. The setters either store a GUID directly or resolve one through the
 * game settings' tag system by name. getInspector builds a dropdown for an inspector. The dropdown
 * lists every tag name plus fixed action labels, and the callback maps the chosen index back to a
 * label. Reference changes run on the engine through Engine.runOnEngine, and each path then calls
 * listener.refresh on the UI thread via Main.runOnUIThread.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.TagSystem.Tag;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TagReference implements Serializable {

    @Expose
    public OHString guid = null;

    /**
     * Cache of the Tag resolved from guid. It may go stale after the GUID setters, so getTag
     * compares its GUID with guid before trusting it.
     */
    private Tag tag = null;

    public TagReference(){

    }

    public TagReference(OHString guid_){
        this.guid = guid_;
    }

    public OHString getTagGUID(){
        return guid;
    }

    public void setTagGUID(OHString guid_){
        guid = guid_;
    }

    /**
     * Replaces only the GUID and leaves the cache untouched. The next getTag sees the GUID
     * mismatch and looks the tag up again.
     */
    public void setTagGUID(String s){
        guid = new OHString(s);
    }

    /**
     * A name that matches no tag clears both guid and the cache, so the reference becomes empty
     * instead of keeping the previous tag.
     */
    public void setTagName(OHString name){
        Tag tag = Engine.getGameSettings().getTagSystem().getTagByName(name);
        if(tag != null){
            guid = tag.getGuid();
            this.tag = tag;
        }else{
            this.tag = null;
            guid = null;
        }
    }

    /**
     * Same lookup as the OHString overload, but by plain String. An unknown name also empties the
     * reference.
     */
    public void setTagName(String name){
        Tag tag = Engine.getGameSettings().getTagSystem().getTagByName(name);
        if(tag != null){
            guid = tag.getGuid();
            this.tag = tag;
        }else{
            this.tag = null;
            guid = null;
        }
    }

    /**
     * Compares by name through getTag, so an empty or unresolvable reference always returns false.
     */
    public boolean compareTag(String tag_){
        Tag t = getTag();
        if(t != null){
            return t.getName().equals(tag_);
        }
        return false;
    }

    /**
     * Compares instances, not names. Passing null returns false because t must be non-null.
     */
    public boolean compareTag(Tag tag_){
        Tag t = getTag();
        return t != null && t == tag_;
    }

    /**
     * Stores the result of the GUID's clone() rather than the Tag's own GUID object. Passing null
     * empties both fields.
     */
    public void setTag(Tag layer) {
        tag = layer;
        if (layer != null)
            guid = layer.getGuid().clone();
        else
            guid = null;
    }

    /**
     * A null or empty guid clears the cache and returns null. Otherwise a lookup by GUID happens
     * only when nothing is cached or the cached tag's GUID differs. For example, after
     * setTagGUID("b") with tag "a" cached, the mismatch triggers getTagByGUID.
     */
    public Tag getTag() {
        if (guid != null && !guid.isEmpty()){
            if(tag == null || !tag.getGuid().equals(guid))
                tag = Engine.getGameSettings().getTagSystem().getTagByGUID(guid);
        }else
            tag = null;

        return tag;
    }

    /**
     * Copies only the GUID. The clone starts with an empty cache and resolves its Tag on its first
     * getTag call.
     */
    @Override
    public TagReference clone(){
        TagReference newTag = new TagReference();
        newTag.guid = OHString.clone(this.guid);
        return newTag;
    }

    /**
     * Called after the tag list or this reference has changed, so the caller can rebuild its UI.
     */
    public interface Listener {
        void refresh();
    }

    /**
     * Option order is every tag name in tag-system order, then "-----", "None", "Create new" and
     * "Remove". With tags Player and Enemy the list is Player, Enemy, -----, None, Create new,
     * Remove, so index 3 selects None.
     */
    public InsEntry getInspector(String name, final Context context, final Listener listener) {
        Tag tag = getTag();
        // An empty string is the initially selected label when the reference does not resolve to a
        // tag.
        String selected = tag != null ? tag.getName().toString() : "";
        final List<String> names = new ArrayList<>();

        for (int i = 0; i < Engine.getGameSettings().getTagSystem().tags.size(); i++) {
            names.add(Engine.getGameSettings().getTagSystem().tags.get(i).getName().toString());
        }

        names.add("-----");
        names.add("None");
        names.add("Create new");
        names.add("Remove");

        // The InsEntry receives this callback, the selected label, the option list, the SLDropdown
        // type and the field name.
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(final Variable var) {
                // int_value is treated as an index into names, and view_value is used later as the
                // anchor for the Remove popup.
                if (var != null) {
                    final int index = var.int_value;
                    String name = names.get(index);
                    View view = var.view_value;

                    // The action labels are tested by text before the final branch, which treats
                    // any other label as a tag name.
                    if(name.equals("Create new")){
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle("Create new tag");
                        final EditText et = new EditText(context);
                        et.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
                        et.setText("NewTag");
                        dialog.setView(et);
                        dialog.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = et.getText().toString();
                                // An empty name is rejected with a toast. A name equal to an
                                // existing tag's name stops at the duplicate check below, so no
                                // tag is added in either case.
                                if(name != null && !name.isEmpty()){

                                    for(int i = 0; i < Engine.getGameSettings().getTagSystem().tags.size();i++){
                                        if (Engine.getGameSettings().getTagSystem().tags.get(i).getName().equals(name)) {
                                            Toast.makeText(context, "\"" + name + "\" already exists!", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                    // The tag is added at once on the UI thread. Only the refresh
                                    // is posted to the engine and then handed back to the UI
                                    // thread.
                                    Engine.getGameSettings().getTagSystem().addTag(new OHString(name));
                                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                                        @Override
                                        public void run() {
                                            Main.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.refresh();
                                                }
                                            });
                                        }
                                    });
                                    // This toast appears straight away, before the posted refresh
                                    // has run.
                                    Toast.makeText(context, "\"" + name + "\" was created", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(context, "tag name cannot be empty!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();

                    }else if(name.equals("Remove")){

                        // Offers one menu item per existing tag. Each item's listener captures its
                        // own Tag through the final local variable.
                        List<MenuItem> items = new LinkedList<>();
                        for(int i = 0; i < Engine.getGameSettings().getTagSystem().tags.size(); i++){
                            final Tag tag = Engine.getGameSettings().getTagSystem().tags.get(i);

                            items.add(new MenuItem(tag.getName().toString(), new OnSelectedListener() {
                                @Override
                                public void onSelected() {
                                    // Deletion needs a second confirmation. Choosing No only
                                    // dismisses the dialog.
                                    final SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                    alert.setTitle("Attention!");
                                    alert.setContentText("Are you sure that you want to delete tag (" + tag.getName() + ") ?");

                                    alert.setConfirmButton("Yes", new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            alert.dismissWithAnimation();
                                            // The tag is deleted on the UI thread right after the
                                            // dialog closes. The refresh and the "Tag was deleted"
                                            // toast then follow through the engine and the UI
                                            // thread.
                                            Engine.getGameSettings().getTagSystem().deleteTag(tag);
                                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                                @Override
                                                public void run() {
                                                    Main.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.refresh();
                                                            Toast.makeText(context, "Tag was deleted", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                    alert.setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            alert.dismissWithAnimation();
                                        }
                                    });

                                    alert.show();
                                }
                            }));
                        }

                        // Shows the tag list as a floating menu anchored to the right side of the
                        // dropdown's view.
                        FloatingPopupMenu.show(view, PopupUtils.AnchorSide.Right, items, context);

                    }else if(name.equals("None")){
                        // "None" empties the reference on the engine: setTag(null) sets both guid
                        // and the cache to null before the UI refresh.
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                TagReference.this.setTag(null);
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.refresh();
                                    }
                                });
                            }
                        });
                    }else if(!name.equals("-----")){
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                // The name is looked up when the runnable runs, not when the item
                                // was chosen. If that lookup yields null, setTag empties the
                                // reference.
                                final Tag  tag = Engine.getGameSettings().getTagSystem().getTagByName(new OHString(name));
                                TagReference.this.setTag(tag);
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.refresh();
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public Variable get() {
                // Always returns null. The dropdown's current value comes from the selected label
                // passed to the constructor.
                return null;
            }
        }, selected, names, InsEntry.Type.SLDropdown, name);
    }
}
