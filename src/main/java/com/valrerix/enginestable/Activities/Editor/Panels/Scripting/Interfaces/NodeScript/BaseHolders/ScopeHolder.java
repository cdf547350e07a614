/*
 * Wraps any row layout in a shared frame that holds an indentation area and a line counter, so the
 * adapter can draw gutters the same way around every row type. The constructor inflates the frame
 * as the item view and places the given layout inside its content area; getRoot then returns that
 * inner layout, while itemView stays the outer frame.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.R;

public class ScopeHolder extends ViewHolder {
    private LinearLayout[] spaces;
    private Context context;
    private LinearLayout spacesLayout;
    private TextView lineCounter;
    private View holderView;

    public ScopeHolder(LayoutInflater inflater, int layout, Context context, ViewGroup viewGroup) {
        super(inflater.inflate(R.layout.nse_space_content, viewGroup, false));
        this.context = context;
        View view = getRoot();

        spacesLayout = view.findViewById(R.id.space);
        lineCounter = view.findViewById(R.id.lineCounter);

        LinearLayout contentLayout = view.findViewById(R.id.contentLayout);
        // Inflated without attaching, then added to the content area so it keeps the layout
        // parameters it was given.
        holderView = inflater.inflate(layout, viewGroup, false);
        contentLayout.addView(holderView);
    }

    /**
     * Drops the previous strips and creates depth new ones, each one tab wide and full height;
     * depth 0 leaves the area empty and returns an empty array.
     */
    public LinearLayout[] setSpace(int depth, LayoutInflater inflater) {
        spaces = new LinearLayout[depth];
        spacesLayout.removeAllViews();
        for (int i = 0; i < depth; i++) {
            LinearLayout space = new LinearLayout(context);
            spacesLayout.addView(space);
            // Read after addView because the parent assigns default LinearLayout parameters only
            // when the child is added.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) space.getLayoutParams();
            params.width = (int) context.getResources().getDimension(R.dimen.nse2_tab);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;

            spaces[i] = space;
        }

        return spaces;
    }

    public void setLineCounterText(String text) {
        lineCounter.setText(text);
    }

    /**
     * Takes a color resource id and resolves it here, so callers pass R.color values, not color
     * ints.
     */
    public void setLineColor(int res){
        lineCounter.setTextColor(context.getResources().getColor(res));
    }

    public void setLineClickListener(View.OnClickListener listener){
        lineCounter.setOnClickListener(listener);
    }

    @Override
    public View getRoot() {
        if(holderView != null)
            return holderView;

        return super.getRoot();
    }
}
