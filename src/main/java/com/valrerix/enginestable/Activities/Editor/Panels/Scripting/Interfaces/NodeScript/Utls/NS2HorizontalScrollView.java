/*
 * HorizontalScrollView subclass that adds no behaviour: its four constructors each pass their
 * arguments unchanged to the matching super constructor.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class NS2HorizontalScrollView extends HorizontalScrollView {
    public NS2HorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML uses this two-argument form, so the class can be named in a layout
     * file.
     */
    public NS2HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NS2HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NS2HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
