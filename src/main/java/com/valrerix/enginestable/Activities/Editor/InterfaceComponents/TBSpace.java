/*
 * Adds a square empty view to a top-bar row, sizes its width and height to `space` pixels, and
 * records it as this element's root view.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.R;

public class TBSpace extends  TBElement{

    private int space;

    public TBSpace(int space) {
        this.space = space;
    }

    @Override
    public void draw(LinearLayout linear, Context context, LayoutInflater layoutInflater){
        // The view is inflated without a parent, so it has no layout params until `addView` gives
        // it the LinearLayout defaults. That is why the params are read and cast only after it is
        // added.
        View v = layoutInflater.inflate(R.layout.editor_topbar_micro_space,null);
        linear.addView(v);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = space;
        layoutParams.height = space;
        v.setLayoutParams(layoutParams);
        setRootView(v);
    }

}
