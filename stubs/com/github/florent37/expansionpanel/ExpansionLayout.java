/*
 * Stand-in for the ExpansionPanel library (com.github.florent37.expansionpanel), which no registry
 * serves. NOT the real library: written for this project from its callers. A FrameLayout that holds
 * content which is hidden (collapsed) until its ExpansionHeader opens it.
 */
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpansionLayout extends FrameLayout {

    private boolean expanded;

    public ExpansionLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
