/*
 * Holds the views of one tree row, looked up once by id when the holder is created, so binding
 * code can reach them directly without searching again.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.R;

public class TreeViewHolder extends RecyclerView.ViewHolder {

    public View layout;
    public TextView name;
    public ImageView icon;
    public View leftSpace;
    public ImageView openClose;
    public LinearLayout extras;
    public LinearLayout leftExtras;

    /**
     * Any id missing from the inflated row layout leaves its field null.
     */
    public TreeViewHolder(View itemView) {
        super(itemView);
        layout = itemView.findViewById(R.id.layout);
        name = itemView.findViewById(R.id.name);
        icon = itemView.findViewById(R.id.icon);
        leftSpace = itemView.findViewById(R.id.leftspace);
        openClose = itemView.findViewById(R.id.open);
        extras = itemView.findViewById(R.id.extras);
        leftExtras = itemView.findViewById(R.id.left_extras);
    }
}
