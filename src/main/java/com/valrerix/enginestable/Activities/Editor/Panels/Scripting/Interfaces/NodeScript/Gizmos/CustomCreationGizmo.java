/*
 * Creation gizmo that inflates a caller-chosen layout and forwards taps on it to a
 * GizmoClickListener. Each instance draws a random view type, so the adapter picks this very
 * instance to build the holder, and its own layout is used.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.CreateGizmoHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

public class CustomCreationGizmo extends CreationGizmo implements NS2AdapterHolder {
    /**
     * Drawn once per instance from 5000 to 99999, a range kept apart from the fixed row types.
     */
    private int type = RandomF.intRange(5000,99999);
    private GizmoClickListener clickListener;
    private int layout;

    public CustomCreationGizmo(int depth, NS2AdapterHolder parent, int layout, GizmoClickListener clickListener) {
        super(depth, parent);
        this.layout = layout;
        this.clickListener = clickListener;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater ns2AdapterState, Context context) {
        // The base bind records the view for getCoords; the click listener is then set again on
        // every bind, replacing any earlier one, and a null listener ignores taps.
        super.bind(viewHolder, ns2AdapterState, context);
        ((CreateGizmoHolder)viewHolder).getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null)
                    clickListener.onClick(v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        // Same holder class as the base gizmo but with this instance's layout.
        return new CreateGizmoHolder(LayoutInflater.from(context), context, layout, viewGroup);
    }

    @Override
    public boolean countHasJavaLine() {
        return false;
    }
}
