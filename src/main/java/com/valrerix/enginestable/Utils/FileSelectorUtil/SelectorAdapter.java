/*
 * RecyclerView adapter that lists PFiles, highlights one selected row and reports the selection to
 * AdapterCallbacks. Tapping a row calls select. select rebinds the old and new rows so their
 * highlight updates, then forwards the file at that position, or null when the position lies past
 * the end of the list. Replacing the list through setObjects resets the selection to the first
 * row, so the callback fires right away with the first file or null. destroy drops the context,
 * the list and the inflater.
 */
package com.valrerix.enginestable.Utils.FileSelectorUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.ViewHolder> {
    /**
     * The caller's list is stored by reference, so destroy clearing it also empties the caller's
     * list.
     */
    private List<PFile> objects;
    private LayoutInflater mInflater;
    private Context context;

    private AdapterCallbacks callbacks;

    SelectorAdapter(Context context, List<PFile> objects, AdapterCallbacks callbacks) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = mInflater.inflate(R.layout.fileselector_single, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PFile file = objects.get(position);
        if (file == null) {
            return;
        }
        // Only the folder is shown under the name, with a trailing slash added.
        String path = StringUtils.getFileFolder(file.getPath()) + "/";

        holder.name.setText(file.name);
        holder.path.setText(path);

        // The listener keeps the position from bind time. It stays correct because list changes go
        // through notifyDataSetChanged, which rebinds the rows.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });

        // The extra alpha icon is shown only for texture files.
        if (file.getType() == PFile.Type.Texture) {
            holder.iconAlpha.setVisibility(View.VISIBLE);
        } else {
            holder.iconAlpha.setVisibility(View.GONE);
        }

        PFile.setIcon(holder.icon, file, context);

        // The selected row gets the primary color. Every other row has its background resource
        // cleared, so rebinding a recycled view removes a stale highlight.
        if(selected == position) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }else{
            holder.background.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Replaces the list, always notifies the view, and selects the first row.
     */
    public void setObjects(List<PFile> objects){
        setObjects(objects, true);
        selected = 0;
        select(0);
    }

    /**
     * With updateList false the view is not notified. The selection still resets to row 0, and the
     * callback gets the first file, or null if the list is empty.
     */
    public void setObjects(List<PFile> objects, boolean updateList){
        this.objects = objects;
        if(updateList) notifyDataSetChanged();
        selected = 0;
        select(0);
    }

    /**
     * Index of the highlighted row. It starts at 0.
     */
    private int selected;
    /**
     * Both the previous and the new row are rebound, and the row is rebound only once if it is the
     * same. For a list of size 3, position 2 sends the third file and position 3 sends null.
     */
    public void select(int position){
        int old = selected;

        selected = position;
        notifyItemChanged(old);
        if(old != selected){
            notifyItemChanged(selected);
        }

        if(callbacks != null ){
            if(objects.size() > 0 && objects.size() > position)
                callbacks.select(objects.get(position));
            else callbacks.select(null);
        }
    }

    /**
     * Caches the views of one fileselector_single row. The view with id linearTopbar serves both
     * as the click target and as the highlight.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView path;
        TextView name;
        LinearLayout leftSpace;
        ImageView open;
        ImageView icon;
        ImageView iconAlpha;
        LinearLayout background;

        ViewHolder(View itemView) {
            super(itemView);

            path = itemView.findViewById(R.id.path);
            name = itemView.findViewById(R.id.name);
            leftSpace = itemView.findViewById(R.id.leftspace);
            open = itemView.findViewById(R.id.open);
            icon = itemView.findViewById(R.id.icon);
            background = itemView.findViewById(R.id.linearTopbar);
            iconAlpha = itemView.findViewById(R.id.iconAlpha);
        }
    }

    /**
     * Releases the adapter's references and clears the list it was given.
     */
    public void destroy(){
        this.context = null;
        if(this.objects != null){
            this.objects.clear();
        }
        this.objects = null;
        this.mInflater = null;
    }
}
