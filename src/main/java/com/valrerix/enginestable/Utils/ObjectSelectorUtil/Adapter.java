/*
 * Shows a list of GameObjects as an indented tree of rows, each with an expand arrow, a type icon
 * and a name colored by filter and selection state. Taps on the icon or name go to
 * Callbacks.select, and taps on the arrow or the indent go to openClose. A long press opens a menu
 * that queues a new child, reparents through a single-choice dialog, exports JSON or runs batch
 * edits on the children. Each bound row runs a Handler loop that repaints its title until the
 * holder is rebound or recycled, or until ObjectSelector.brakeLoops is set. The adapter reads
 * ObjectSelector's static selectedObject and brakeLoops, and destroy() drops all of its
 * references.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.Files;
import com.valrerix.enginestable.Core.Components.Editor.WorldViewConfig;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Utils.Interator;
import com.valrerix.enginestable.Engines.Utils.ListInterator;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows map one-to-one to the entries of objects, so a row position is also that list's index.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so setObjects and destroy act on the caller's list itself.
     */
    private List<GameObject> objects;
    private Context context;
    /**
     * Supplies filter, select and openClose to the rows; it may be null, and the tap handlers
     * check for that before calling it.
     */
    private Callbacks callback;
    private FragmentManager fragmentManager;

    // data is passed into the constructor
    public Adapter(Context context, FragmentManager fragmentManager, List<GameObject> objects, Callbacks callback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        // Built once from the given context and reused for every row in onCreateViewHolder.
        this.mInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.callback = callback;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.wo_object, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry, or one without a transform, leaves the row as it was last bound, with its
        // old text and listeners.
        final GameObject object = objects.get(position);

        if (object != null)
            if (object.transform != null) {
                holder.name.setText(object.transform.getNameString());

                // The tapped row turns the primary color at once instead of waiting for the next
                // refresh tick.
                View.OnClickListener onClickListener = v -> {
                    if (callback != null) {
                        callback.select(object);
                        // tittle color
                        holder.name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                };
                holder.icon.setOnClickListener(onClickListener);
                holder.name.setOnClickListener(onClickListener);

                // When brakeLoops is already set, no loop starts and the title is painted only
                // once, below.
                if (!ObjectSelector.brakeLoops) {
                    final Handler handler = new Handler();
                    // A fresh random token marks this binding, and the loop compares its own copy,
                    // myID, against the holder's current value.
                    holder.handlerID = RandomF.intRange(0, 9999999);
                    final int myID = holder.handlerID;
                    // keeps refreshing the title color until the holder is rebound or recycled
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTittleColor(holder, object);
                            // The title is painted before this check, so a loop whose holder was
                            // rebound runs once more and then stops. Timing: the first tick comes
                            // after 1000 ms, then one every 500 ms.
                            if (!ObjectSelector.brakeLoops)
                                if (myID == holder.handlerID)
                                    handler.postDelayed(this, 500);
                        }
                    }, 1000);
                }

                // Paints the title right away, because the loop's first tick only comes a second
                // later.
                setTittleColor(holder, object);

                View.OnLongClickListener onLongClickListener = v -> {
                    if (object == null) return false;
                    boolean haveBone = false;
                    // An object with a SkeletonBone component gets the extra new-child-bone entry,
                    // but only while the editor is in SkeletonEditor mode.
                    if (object.findComponent(Component.Type.SkeletonBone) != null) haveBone = true;

                    PopupMenu popupMenu = new PopupMenu(context, v);
                    if (haveBone && Core.editor.worldViewConfig.mode == WorldViewConfig.Mode.SkeletonEditor)
                        popupMenu.getMenu().add(context.getResources().getString(R.string.activity_editor_sceneobjects_newchildbone));

                    popupMenu.getMenu().add(context.getResources().getString(R.string.activity_editor_sceneobjects_newchild));
                    popupMenu.getMenu().add(context.getResources().getString(R.string.activity_editor_sceneobjects_setparnt));
                    popupMenu.getMenu().add(context.getResources().getString(R.string.aactivity_editor_sceneobjects_export));

                    // The submenu titles are plain strings, and the click handler compares them by
                    // the same literal text, so a renamed entry must change in both places.
                    SubMenu subMenu = popupMenu.getMenu().addSubMenu("Utils");
                    subMenu.add("Randomize child rotation Y");
                    subMenu.add("Delete all children");
                    subMenu.add("Detach children");
                    subMenu.add("Collapse children components");
                    subMenu.add("Merge identical materials");
                    subMenu.add("Force merge identical materials, based on texture name");

                    subMenu = popupMenu.getMenu().addSubMenu("Batch");
                    subMenu.add("Set all static");
                    subMenu.add("Set all semi static");
                    subMenu.add("Set all dynamic");

                    popupMenu.setOnMenuItemClickListener(item -> {
                        // Without a fragment manager, for example after destroy(), the click is
                        // not handled and false is returned.
                        if (object != null && fragmentManager != null) {
                            if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_sceneobjects_newchild))) {

                                // The new child is queued on the world's toInstantiate list
                                // together with its intended parent, not attached right away.
                                Core.worldController.loadedWorld.toInstantiate.add(
                                        new InstantiateDic(
                                                new GameObject(
                                                        new Transform("New Child"))
                                                , object));

                            } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_sceneobjects_setparnt))) {
                                // The ids in this list encode the choice that onSelected decodes
                                // later.
                                final ArrayList<MultiSelectModel> names = new ArrayList<>();
                                // For an object with a parent, ids 0 and 1 are the fixed actions
                                // remove parent and move up, and the sibling at index i gets id i
                                // + 2.
                                if (object.parent != null) {
                                    names.add(new MultiSelectModel(0, context.getResources().getString(R.string.activity_editor_sceneobjects_removeparent)));
                                    names.add(new MultiSelectModel(1, context.getResources().getString(R.string.activity_editor_sceneobjects_moveup)));

                                    // Null children are skipped through onNull, but the index i
                                    // still advances, so the remaining ids stay aligned with list
                                    // positions.
                                    new ListInterator().interate(object.parent.getChildren(), new Interator() {
                                        @Override
                                        public void onObject(Object o, int i) {
                                            GameObject co = (GameObject) o;
                                            names.add(new MultiSelectModel(i + 2, co.transform.getNameString()));
                                        }

                                        @Override
                                        public void onNull(int i) {
                                        }
                                    });
                                } else {
                                    // For a root object the id is simply the index in the world's
                                    // objects list, and the object itself is listed too.
                                    new ListInterator().interate(Core.worldController.loadedWorld.objects, new Interator() {
                                        @Override
                                        public void onObject(Object o, int i) {
                                            GameObject co = (GameObject) o;
                                            names.add(new MultiSelectModel(i, co.transform.getNameString()));
                                        }

                                        @Override
                                        public void onNull(int i) {
                                        }
                                    });
                                }

                                // Exactly one entry must be chosen, because both selection limits
                                // are 1, so selectedIds.get(0) is always present on submit.
                                new MultiSelectDialog()
                                        .title(context.getResources().getString(R.string.activity_editor_sceneobjects_selectparent)) //setting title for dialog
                                        .titleSize(25)
                                        .positiveText(context.getResources().getString(R.string.activity_editor_ok))
                                        .negativeText(context.getResources().getString(R.string.activity_editor_cancel))
                                        .setMinSelectionLimit(1)
                                        .setMaxSelectionLimit(1)
                                        .multiSelectList(names) // the multi select model list with ids and name
                                        .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                                            @Override
                                            public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                                                // The object's current parent state picks the
                                                // decoding. With no parent, the id indexes the
                                                // world's objects list, and choosing the object
                                                // itself does nothing.
                                                if (object.parent == null) {
                                                    if (Core.worldController.loadedWorld.objects.get(selectedIds.get(0)) != object)
                                                        object.setParent(Core.worldController.loadedWorld.objects.get(selectedIds.get(0)));
                                                } else {
                                                    // Example: with ids 0 and 1 fixed, picking id 4
                                                    // selects sibling index 2 through
                                                    // getChildren().get(4 - 2), and choosing the object
                                                    // itself is ignored.
                                                    if (selectedIds.get(0) == 0)
                                                        object.setParent(null);
                                                    else if (selectedIds.get(0) == 1) {
                                                        // Moving up reparents the object to its grandparent,
                                                        // which becomes null when the parent is a root.
                                                        object.setParent(object.parent.parent);
                                                    } else {
                                                        if (object.parent.getChildren().get(selectedIds.get(0) - 2) != object)
                                                            object.setParent(object.parent.getChildren().get(selectedIds.get(0) - 2));
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        })
                                        .show(fragmentManager, "multiSelectDialog");
                            } else if (item.getTitle().equals(context.getResources().getString(R.string.aactivity_editor_sceneobjects_export))) {
                                // Export needs a directory chosen in the Files panel. A null or
                                // empty path only shows a toast.
                                if (Files.selectedDirectoryFolder == null) {
                                    Toast.makeText(context, context.getResources().getString(R.string.activity_editor_sceneobjects_setparent_error1), Toast.LENGTH_SHORT).show();
                                } else if (Files.selectedDirectoryFolder.equals(""))
                                    Toast.makeText(context, context.getResources().getString(R.string.activity_editor_sceneobjects_setparent_error1), Toast.LENGTH_SHORT).show();
                                else {
                                    // The file is named after the transform's name with a .go
                                    // suffix, and its content is the object's serialized JSON.
                                    Core.classExporter.exportJson(Files.selectedDirectoryFolder, object.transform.name + ".go", object.serialize().toString(), context);
                                }
                            } else if (item.getTitle().equals("Randomize child rotation Y")) {
                                try {
                                    // One vector is reused as the output for every child's Euler
                                    // angles.
                                    Vector3 vector3 = new Vector3();
                                    for (GameObject child : object.getChildren()) {
                                        child.transform.getRotation().getEuler(vector3);
                                        // X and Z keep their current values, while Y is replaced
                                        // with a random value from the range 0 to 360.
                                        child.transform.getRotation().fromEuler(vector3.x, RandomF.floatRange(0, 360), vector3.z);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (item.getTitle().equals("Delete all children")) {
                                // Each child is passed to ObjectUtils.destroy, and null entries
                                // are skipped.
                                new ListInterator().interate(object.getChildren(), new Interator() {
                                    @Override
                                    public void onObject(Object o, int i) {
                                        ObjectUtils.destroy((GameObject) o);
                                    }

                                    @Override
                                    public void onNull(int i) {

                                    }
                                });
                            } else if (item.getTitle().equals("Detach children")) {
                                // Setting the parent to null turns each child into a root object.
                                new ListInterator().interate(object.getChildren(), new Interator() {
                                    @Override
                                    public void onObject(Object o, int i) {
                                        ((GameObject) o).setParent(null);
                                    }

                                    @Override
                                    public void onNull(int i) {

                                    }
                                });
                            } else if (item.getTitle().equals("Collapse children components")) {
                                // The components are collapsed first, and then a dialog asks
                                // whether the now-redundant children should also be destroyed.
                                ObjectUtils.collapseComponents(object, context);
                                final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                dialog.setTitle("Success");
                                dialog.setContentText("Delete all child objects?");
                                dialog.setConfirmButton("Yes", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        dialog.dismissWithAnimation();
                                        // Only Yes runs the destroy; No just closes the dialog and
                                        // keeps the children.
                                        for (GameObject child : object.getChildren())
                                            ObjectUtils.destroy(child);
                                    }
                                });
                                dialog.setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        dialog.dismissWithAnimation();
                                    }
                                });
                                dialog.show();

                            } else if (item.getTitle().equals("Merge identical materials")) {
                                ObjectUtils.mergeIdenticalMaterials(object, context, false);
                            } else if (item.getTitle().equals("Force merge identical materials, based on texture name")) {
                                ObjectUtils.mergeIdenticalMaterials(object, context, true);
                            } else  if (item.getTitle().equals("Set all static")) {
                                // The three batch entries differ only in the Transform.State
                                // passed on: STATIC, SEMI_STATIC or DYNAMIC.
                                ObjectUtils.setAllStatic(object, Transform.State.STATIC);
                            } else  if (item.getTitle().equals("Set all semi static")) {
                                ObjectUtils.setAllStatic(object, Transform.State.SEMI_STATIC);
                            } else  if (item.getTitle().equals("Set all dynamic")) {
                                ObjectUtils.setAllStatic(object, Transform.State.DYNAMIC);
                            }
                            // Any menu item counts as handled once object and fragmentManager are
                            // present, even when no title matched.
                            return true;
                        }

                        return false;
                    });

                    popupMenu.show();

                    return false;
                };
                holder.icon.setOnLongClickListener(onLongClickListener);
                holder.name.setOnLongClickListener(onLongClickListener);


                ((LinearLayout.LayoutParams) holder.leftSpace.getLayoutParams()).width = context.getResources().getDimensionPixelSize(R.dimen.wo_object_height) * object.getEditor().depth;

                // The enable checkbox row is always hidden in this list.
                holder.enableLayout.setVisibility(View.GONE);

                // A down arrow means expanded and a left arrow means collapsed. A childless object
                // gets an empty image, so rows stay aligned.
                if (object.getChildren().size() > 0) {
                    if (object.getEditor().isOpen()) {
                        ImageUtils.setFromResourcesWithoutGlide(holder.open, R.drawable.down_arrow, context);
                    } else {
                        ImageUtils.setFromResourcesWithoutGlide(holder.open, R.drawable.left_arrow, context);
                    }
                } else {
                    ImageUtils.setFromResourcesWithoutGlide(holder.open, R.drawable.empty_image, context);
                }

                setIcon(holder.icon, object, context);
            }
    }

    /**
     * HPOP, Camera, VehiclePhysics, VehicleWheel, Light, ModelRenderer and Collider are checked in that
     * order, and the first match picks the icon with its tint cleared. Otherwise objects with
     * children get the group icon, those without are hidden, and both are tinted with the
     * interface text color.
     */
    public static void setIcon(final ImageView imageView, final GameObject object, final Context context) {
        // With a null object or image view the call does nothing, leaving the view as it was.
        if (object != null && imageView != null) {
            if (ObjectUtils.hasComponentFromType(object, Component.Type.HPOP)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_hpop, context);
                ImageUtils.clearColor(imageView);
            } else if (ObjectUtils.hasComponentFromType(object, Component.Type.Camera)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_camera2, context);
                ImageUtils.clearColor(imageView);
            } else if (ObjectUtils.hasComponentFromType(object, Component.Type.VehiclePhysics)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_vehicle, context);
                ImageUtils.clearColor(imageView);
            } else if (ObjectUtils.hasComponentFromType(object, Component.Type.VehicleWheel)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_vehiclewheel, context);
                ImageUtils.clearColor(imageView);
            } else if (ObjectUtils.hasComponentFromType(object, Component.Type.Light)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_light, context);
                ImageUtils.clearColor(imageView);
            } else if (ObjectUtils.hasComponentFromType(object, Component.Type.ModelRenderer)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_modelrenderer2, context);
                ImageUtils.clearColor(imageView);
            } else if (ObjectUtils.hasComponentFromType(object, Component.Type.Collider)) {
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.setFromResources(imageView, R.drawable.wo_collider2, context);
                ImageUtils.clearColor(imageView);
            } else {
                if (object.getChildren().size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    ImageUtils.setFromResources(imageView, R.drawable.wo_multi, context);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                // Only the fallback branch sets a tint; every component branch clears it instead.
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.interface_text_color));

            }
        }
    }

    /**
     * A filter result of false wins over selection, so a filtered-out object shows the disabled
     * color even when it is the selected one.
     */
    private void setTittleColor(final ViewHolder holder, final GameObject object){
        if(!callback.filter(object)){
            holder.name.setTextColor(context.getResources().getColor(R.color.worldobjects_disabled_color));
        }else{
            // Identity comparison with the static selectedObject, so only that exact instance is
            // highlighted.
            if (ObjectSelector.selectedObject == object) {
                holder.name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.worldobjects_normal_color));
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // Replacing the token ends this holder's pending refresh loop, because its saved myID no
        // longer matches.
        holder.handlerID = RandomF.intRange(0, 10000);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Swaps the list and always redraws every row.
     */
    public void setObjects(final List<GameObject> objects) {
        setObjects(objects, true);
    }

    /**
     * Passing false swaps the list without notifying the RecyclerView, which leaves the caller to
     * notify it.
     */
    public void setObjects(final List<GameObject> objects, boolean refresh) {
        this.objects = objects;
        if (refresh)
            notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background;
        TextView name;
        ImageView open;
        LinearLayout leftSpace;
        ImageView icon;
        CheckBox enable;
        View enableLayout;

        /**
         * Token of the current binding, read by the title refresh loop to tell whether it still
         * owns this holder.
         */
        int handlerID;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            leftSpace = itemView.findViewById(R.id.leftspace);
            open = itemView.findViewById(R.id.open);
            enable = itemView.findViewById(R.id.enable);
            icon = itemView.findViewById(R.id.icon);
            background = itemView.findViewById(R.id.linearTopbar);
            enableLayout = itemView.findViewById(R.id.enableLayout);

            // getAdapterPosition returns -1 while the holder is detached, so objects.get would
            // throw there, and the catch swallows it.
            open.setOnClickListener(v -> {
                if (callback != null) {
                    try {
                        callback.openClose(objects.get(getAdapterPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The indent area toggles open and closed just like the arrow, which enlarges the tap
            // target on nested rows.
            leftSpace.setOnClickListener(v -> {
                if (callback != null) {
                    try {
                        callback.openClose(objects.get(getAdapterPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each toggle is reset to the object's isEnabled() value, so the box only mirrors that
            // state and never changes it.
            enable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {
                    enable.setChecked(objects.get(getAdapterPosition()).isEnabled());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Clears the list before dropping it, which empties the caller's own list because the adapter
     * holds that same instance.
     */
    public void destroy() {
        context = null;
        if (objects != null)
            objects.clear();
        objects = null;
        mInflater = null;
        callback = null;
        fragmentManager = null;
    }

}
