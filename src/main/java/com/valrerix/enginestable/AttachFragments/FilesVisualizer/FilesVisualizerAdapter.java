/*
 * Binds a flat list of PFile rows to RecyclerView items, indenting each row by its depth and
 * drawing an arrow for folders that have contents. The list belongs to the caller and is swapped
 * through setObjects, either with a full refresh or silently so the caller can send narrower
 * notifications. Taps on a row's arrow or indent are passed back through Callbacks.openClose, and
 * the caller edits the list there. destroy drops all references held by the adapter.
 */
package com.valrerix.enginestable.AttachFragments.FilesVisualizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Files.Callbacks;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.List;

public class FilesVisualizerAdapter extends RecyclerView.Adapter<FilesVisualizerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private List<PFile> objects;
    private Callbacks callback;
    private FragmentManager fragmentManager;

    /**
     * The list is stored as given, not copied, so edits the caller makes to it show up here once
     * the adapter is notified.
     */
    FilesVisualizerAdapter(Context context, FragmentManager fragmentManager, List<PFile> objects, Callbacks callback){
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.pf_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PFile pFile = objects.get(position);
        // A null entry leaves the recycled view with whatever it showed before.
        if(pFile == null) return;

        holder.name.setText(pFile.name);

        String nameWithoutFormat = pFile.path.substring(pFile.path.lastIndexOf("/") + 1 /* Pra tirar a Barra */);
        if(nameWithoutFormat.contains(".")) nameWithoutFormat = nameWithoutFormat.substring(0 /* Pra Comecar na primeira letra */ , nameWithoutFormat.lastIndexOf(".") /* Pra tirar o .txt por exemplo*/);
        String localNullPath = pFile.path;
        // Trocando a parte do caminho pra mostrar o caminho relacionado ao projeto
        localNullPath = localNullPath.replaceAll(ProjectController.getLoadedProjectLocation(context) + "/", "");

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.leftSpace.getLayoutParams();
        // Indent grows linearly with depth: depth 0 gives zero width, and depth 2 gives twice the
        // wo_object_height dimension.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.wo_object_height) * pFile.getSettings().depth;

        // Only entries with children get an arrow, pointing down when open and left when closed;
        // empty folders and plain files get an empty image so the layout stays aligned.
        if(pFile.getFiles().size() > 0) {
            if (pFile.getSettings().open)
                ImageUtils.setFromResources(holder.open, R.drawable.down_arrow, context);
            else
                ImageUtils.setFromResources(holder.open, R.drawable.left_arrow, context);
        }else ImageUtils.setFromResources(holder.open, R.drawable.empty_image, context);
        PFile.setIcon(holder.icon, pFile, context);

    }

    @Override
    public int getItemCount() {
        return objects.size();
    }
    public void setObjects(List<PFile> objects){
        setObjects(objects, true);
    }
    /**
     * Passing false lets the caller follow up with range notifications instead of
     * notifyDataSetChanged.
     */
    public void setObjects(List<PFile> objects, boolean callnotify){
        this.objects = objects;

        if(callnotify)
            notifyDataSetChanged();
    }

    /**
     * clear() empties the list instance that was handed in, which is the same object the caller
     * still holds.
     */
    public void destroy(){
        context = null;
        if(objects != null) objects.clear();
        objects = null;
        mInflater = null;
        callback = null;
        fragmentManager = null;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout leftSpace, background;
        ImageView open;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            leftSpace = itemView.findViewById(R.id.leftspace);
            open = itemView.findViewById(R.id.open);
            icon = itemView.findViewById(R.id.icon);
            background = itemView.findViewById(R.id.linearTopbar);

            // Both the arrow and the indent area toggle the row; the NO_POSITION check skips taps
            // on a holder whose position is not yet known, such as during a pending layout.
            open.setOnClickListener(v -> {
                if(callback != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                    callback.openClose(objects.get(getAdapterPosition()));
                }
            });
            leftSpace.setOnClickListener(v -> {
                if(callback != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    callback.openClose(objects.get(getAdapterPosition()));
            });
        }
    }
}
