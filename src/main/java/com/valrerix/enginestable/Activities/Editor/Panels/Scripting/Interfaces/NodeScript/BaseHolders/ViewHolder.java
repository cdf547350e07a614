/*
 * Minimal RecyclerView holder that keeps its item view as a root, which subclasses such as
 * ScopeHolder may replace by overriding getRoot.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private View root;

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
        this.root = itemView;
    }

    public View getRoot() {
        return root;
    }
}
