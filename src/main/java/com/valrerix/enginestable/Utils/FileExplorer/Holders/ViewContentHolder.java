/*
 * Holds the views of one content row, looking up its touch area, frame, name text and icon once
 * when the holder is created.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.R;

public class ViewContentHolder extends RecyclerView.ViewHolder {

    public View root;
    public View touchArea;
    public FrameLayout frameLayout;
    public TextView name;
    public ImageView icon;

    public ViewContentHolder(View view) {
        super(view);

        root = view;

        // findViewById returns null for any id the inflated layout lacks, so each field may be
        // null depending on which layout was used.
        touchArea = view.findViewById(R.id.toucharea);
        frameLayout = view.findViewById(R.id.frameLayout);
        name = view.findViewById(R.id.name);
        icon = view.findViewById(R.id.icon);

    }
}
