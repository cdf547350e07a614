/*
 * Creation gizmo view built outside any RecyclerView: it inflates a layout, attaches it at once to
 * a given LinearLayout, and forwards taps to a listener once bind has been called.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;

public class EntryCreationGizmo extends ViewHolder {
    private GizmoClickListener clickListener;
    private int layout;
    private LinearLayout parent;

    public EntryCreationGizmo(LayoutInflater inflater, Context context, int layout, LinearLayout parent, GizmoClickListener clickListener) {
        // Inflated with no parent, so the layout's root layout_ attributes are not applied;
        // addView below assigns the container's defaults.
        super(inflater.inflate(layout, null));
        this.layout = layout;
        this.parent = parent;
        parent.addView(getRoot());
        this.clickListener = clickListener;
    }

    /**
     * Until this runs, taps on the view do nothing; a null listener also ignores taps.
     */
    public void bind(){
        getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null)
                    clickListener.onClick(v);
            }
        });
    }
}
