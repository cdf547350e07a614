/*
 * LinearLayoutManager that sizes the RecyclerView to its content by measuring every adapter item,
 * not only the visible ones. onMeasure passes each position to measureScrapChild, which fetches,
 * measures and recycles that item's view and writes its decorated size plus margins into a shared
 * two-slot array. onMeasure sums those sizes along the orientation and takes the cross size from
 * item 0. An exact measure spec on either axis replaces the computed value.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output of measureScrapChild, reused for every item: index 0 is the width and index 1
     * the height, both including margins.
     */
    private int[] mMeasuredDimension = new int[2];

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation,
                                 boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Example: vertical, with item heights 40, 60 and 50 and item 0 width 300, gives height
        // 150 and width 300 before the exact-spec checks.
        for (int i = 0; i < getItemCount(); i++) {
            if (i >= getItemCount())
                break;
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                // The main axis is left unspecified so each item takes its natural length, while
                // the cross axis uses the parent's spec.
                measureScrapChild(recycler, i,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        heightSpec,
                        mMeasuredDimension);

                width += mMeasuredDimension[0];
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                measureScrapChild(recycler, i,
                        widthSpec,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        mMeasuredDimension);
                height += mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        // Width is capped at the spec size, so a wider item cannot widen the list; height is not
        // capped.
        setMeasuredDimension(Math.min(widthSize, width), height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);
            super.measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(view) + getRightDecorationWidth(view),
                    p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom() + getTopDecorationHeight(view) + getBottomDecorationHeight(view),
                    p.height);
            // The specs here are the parent spec minus padding and decorations, and this
            // measurement is the one read back below.
            view.measure(childWidthSpec, childHeightSpec);

            measuredDimension[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
            measuredDimension[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
