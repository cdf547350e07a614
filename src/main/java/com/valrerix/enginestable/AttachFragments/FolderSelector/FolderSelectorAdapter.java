/*
 * Shows a flat list of PFile rows in a RecyclerView so the user can pick a folder. Each row is
 * indented by its depth and shows an expand arrow and an icon. Tapping the icon or name selects a
 * directory, or for a project opens or closes it and then selects it. Tapping the arrow or the
 * indent area opens or closes the row through the Callbacks. The row list is held by reference, so
 * its owner can edit it in place and then send its own notifications.
 */
package com.valrerix.enginestable.AttachFragments.FolderSelector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Files.Callbacks;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.List;

public class FolderSelectorAdapter extends RecyclerView.Adapter<FolderSelectorAdapter.ViewHolder> {

    /**
     * Rows in display order; this is the same list object the owner passed in, not a copy.
     */
    private List<PFile> objects;
    private LayoutInflater mInflater;
    private Context context;
    private Callbacks callback;
    private FragmentManager fragmentManager;

    FolderSelectorAdapter(Context context, FragmentManager fragmentManager, List<PFile> objects, Callbacks callback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.pf_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PFile file = objects.get(position);

        // A null row returns early, so a recycled holder keeps whatever it last showed.
        if (file == null) {
            return;
        }

        holder.name.setText(file.name);

        // Shadow files are drawn green, and the click listener below ignores taps on them.
        if (file.getSettings().shadowFile) {
            holder.name.setTextColor(context.getResources().getColor(R.color.universal_green));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.interface_text_color));
        }

        // The shadowFile flag is read when the tap happens, not when the row is bound, so a later
        // change to it still takes effect.
        View.OnClickListener onClickListener = v -> {
            if (file.getSettings().shadowFile)
                return;
            onOpen(file, context);
        };

        holder.icon.setOnClickListener(onClickListener);
        holder.name.setOnClickListener(onClickListener);

        // Holds the text after the last slash, e.g. ".../maps/scene.png" gives "scene.png", and
        // then lessName is "scene"; a segment without a dot leaves lessName null.
        String extension = file.path.substring(file.path.lastIndexOf("/") + 1);
        String lessName = null;
        if (extension.contains(".")) {
            lessName = extension.substring(0, extension.lastIndexOf("."));
        }
        String lessPath = file.path.replaceAll(Core.projectController.getLoadedProjectLocation(context) + "/", "");

        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) holder.leftSpace.getLayoutParams());
        // The indent is the wo_object_height dimension times the depth, so depth 0 gives no indent
        // and depth 2 gives twice that height.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.wo_object_height) * file.getSettings().depth;

        // Arrow: down for an open entry with children, left for a closed one or for a project with
        // no loaded children, and blank for everything else.
        if (file.getFiles().size() > 0) {
            if (file.getSettings().open) {
                ImageUtils.setFromResources(holder.open, R.drawable.down_arrow, context);
            } else {
                ImageUtils.setFromResources(holder.open, R.drawable.left_arrow, context);
            }
        } else if (file.type == PFile.Type.Project) {
            ImageUtils.setFromResources(holder.open, R.drawable.left_arrow, context);
        } else {
            ImageUtils.setFromResources(holder.open, R.drawable.empty_image, context);
        }

        PFile.setIcon(holder.icon, file, context);
    }

    /**
     * DIRECTORY PRA SELECIONAR
     * PROJETO PRA SELECIONAR E ABRIR
     */
    private void onOpen(PFile file, Context context) {
        // A directory is only selected; a project is toggled first and then selected; other types
        // do nothing.
        if (file.type == PFile.Type.Directory) {
            if (callback != null) callback.select(file);
        } else if (file.type == PFile.Type.Project) {
            if (callback != null) callback.openClose(file);
            if (callback != null) callback.select(file);
        }
    }

    @Override
    public int getItemCount() {
        return (objects.size());
    }

    /**
     * Replaces the rows and redraws the whole list.
     */
    public void setObjects(List<PFile> pFiles) {
        setObjects(pFiles, true);
    }

    /**
     * With notify false the caller must send its own precise range notifications, as the fragment
     * does after editing the list in place.
     */
    public void setObjects(List<PFile> gameObjects, boolean notify) {
        this.objects = gameObjects;
        if (notify) notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout background, leftSpace;
        ImageView open, icon;


        ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            leftSpace = (LinearLayout) itemView.findViewById(R.id.leftspace);
            open = (ImageView) itemView.findViewById(R.id.open);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            background = (LinearLayout) itemView.findViewById(R.id.linearTopbar);

            open.setOnClickListener(v -> {
                // The position is looked up at tap time and is NO_POSITION while the row is being
                // removed or waits for layout, so such taps are ignored.
                if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    callback.openClose(objects.get(getAdapterPosition()));
                }
            });

            leftSpace.setOnClickListener(v -> {
                if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    callback.openClose(objects.get(getAdapterPosition()));
                }
            });
        }

    }

    /**
     * Empties the shared list and drops all references; after this the adapter must not be bound
     * or counted again, because objects is null.
     */
    public void destroy() {
        context = null;
        if (objects != null) objects.clear();
        objects = null;
        mInflater = null;
        callback = null;
        fragmentManager = null;
    }
}
