/*
 * Adds one text view to a LinearLayout as soon as the holder is built; bind then sets the text
 * shown.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.R;

public class TextViewHolder extends ViewHolder {
    private LinearLayout parent;
    private TextView textView;

    public TextViewHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        // Inflated with no root and appended manually, so building the holder already places the
        // view in parent.
        super(inflater.inflate(R.layout.nse_text_view, null));
        this.parent = parent;

        parent.addView(getRoot());

        textView = getRoot().findViewById(R.id.textView);
    }

    public void bind(String text) {
        textView.setText(text);
    }
}
