/*
 * Base type for extra widgets drawn into a tree row; subclasses must override draw, because the
 * base version always throws a RuntimeException.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ExtraEntry {

    public ExtraEntry() {
    }

    public void draw(LayoutInflater layoutInflater, Context context, LinearLayout linearLayout, int itemSize) {
        throw new RuntimeException("Override this method");
    }
}
