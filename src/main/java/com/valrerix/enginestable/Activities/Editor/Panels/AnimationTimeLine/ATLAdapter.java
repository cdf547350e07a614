/*
 * Feeds a RecyclerView with cells built in code: each cell is a frame-number label above a marker
 * that fills the rest of the height. The adapter keeps the selected frame number itself.
 * setSelected rebinds the old and new cells, and a tap goes through setSelected before the
 * Callbacks are told. The list can be swapped with setObjects or dropped by destroy, after which
 * the item count is 0.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The timeline's cells: one a frame, size pixels wide, marked when the frame holds a keyframe and
 * highlighted when it is the selected one; every framesPerLabel frames the cell shows its frame number.
 * Tapping a cell selects it and tells the callbacks.
 */
public class ATLAdapter extends RecyclerView.Adapter<ATLAdapter.Cell> {

    /**
     * A cell's marker colour is chosen in this order: selected, then keyframe, then plain.
     */
    private static final int KEYFRAME_COLOR = Color.rgb(255, 170, 0);
    private static final int SELECTED_COLOR = Color.rgb(90, 140, 255);
    private static final int CELL_COLOR = Color.rgb(60, 60, 60);

    private final Context context;
    private final Callbacks callbacks;
    private final int framesPerLabel;
    private List<ATLKeyFrame> objects;
    private int selected = 0;
    /**
     * Cell width in pixels. It is public, but setSize is the way to change it together with a
     * refresh.
     */
    public int size;

    public ATLAdapter(Context context, List<ATLKeyFrame> objects, Callbacks callbacks, int size, int framesPerLabel) {
        this.context = context;
        this.objects = objects;
        this.callbacks = callbacks;
        this.size = size;
        this.framesPerLabel = framesPerLabel;
    }

    public void setObjects(List<ATLKeyFrame> objects) {
        setObjects(objects, true);
    }

    public void setObjects(List<ATLKeyFrame> objects, boolean notify) {
        this.objects = objects;
        if (notify) notifyDataSetChanged();
    }

    public void setSize(int size) {
        // An unchanged size skips the full rebind.
        if (this.size == size) return;
        this.size = size;
        notifyDataSetChanged();
    }

    /**
     * The frame number is also used as the adapter position of its cell, so both the cell losing
     * the highlight and the one gaining it are rebound.
     */
    public void setSelected(int frame) {
        int old = selected;
        selected = frame;
        notifyItemChanged(old);
        notifyItemChanged(frame);
    }

    public void destroy() {
        objects = null;
    }

    @NonNull
    @Override
    public Cell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The width set here holds only until binding, which rewrites it from size.
        root.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(9);
        label.setGravity(Gravity.CENTER);
        root.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View marker = new View(context);
        // Height 0 with weight 1 lets the marker fill what the label leaves; the 1 px margins
        // leave a gap between neighbouring cells.
        LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        markerParams.setMargins(1, 1, 1, 1);
        root.addView(marker, markerParams);
        return new Cell(root, label, marker);
    }

    @Override
    public void onBindViewHolder(@NonNull final Cell cell, int position) {
        final ATLKeyFrame frame = objects.get(position);
        ViewGroup.LayoutParams params = cell.itemView.getLayoutParams();
        // Recycled cells may have been created at an older size, so the width is set on every
        // bind.
        params.width = size;
        cell.itemView.setLayoutParams(params);
        // With framesPerLabel 5, frames 0, 5 and 10 are labelled and the rest are blank.
        // framesPerLabel must not be 0, as the modulo would throw ArithmeticException.
        cell.label.setText(frame.frameTime % framesPerLabel == 0 ? String.valueOf(frame.frameTime) : "");
        if (frame.frameTime == selected) {
            cell.marker.setBackgroundColor(SELECTED_COLOR);
        } else if (frame.keyframe != null) {
            cell.marker.setBackgroundColor(KEYFRAME_COLOR);
        } else {
            cell.marker.setBackgroundColor(CELL_COLOR);
        }
        // A new listener per bind captures this cell's current frame, so a recycled cell reports
        // the frame it now shows.
        cell.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(frame.frameTime);
                callbacks.onSelectFrame(frame.frameTime);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null after destroy, which shows an empty timeline.
        return objects == null ? 0 : objects.size();
    }

    static class Cell extends RecyclerView.ViewHolder {
        final TextView label;
        final View marker;

        Cell(View itemView, TextView label, View marker) {
            super(itemView);
            this.label = label;
            this.marker = marker;
        }
    }
}
