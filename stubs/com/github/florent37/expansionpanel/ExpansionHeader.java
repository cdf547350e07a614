/*
 * Stand-in for the ExpansionPanel library (com.github.florent37.expansionpanel), which no registry
 * serves. NOT the real library: written for this project from its callers. A FrameLayout header
 * that, when tapped (with toggle-on-click set), opens or closes its ExpansionLayout and turns its
 * indicator view upside down while open. A header inflated from a layout, with no layout set in
 * code, opens the first ExpansionLayout that follows it in its parent.
 */
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ExpansionHeader extends FrameLayout {

    private ExpansionLayout expansionLayout;
    private View indicator;
    private boolean toggleOnClick = true;

    public ExpansionHeader(Context context) {
        super(context);
        init();
    }

    public ExpansionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(v -> {
            if (expansionLayout == null) expansionLayout = followingLayout();
            if (toggleOnClick && expansionLayout != null) {
                expansionLayout.setExpanded(!expansionLayout.isExpanded());
                updateIndicator();
            }
        });
    }

    public void setExpansionLayout(ExpansionLayout expansionLayout) {
        this.expansionLayout = expansionLayout;
        updateIndicator();
    }

    public void setExpansionHeaderIndicator(View indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void setToggleOnClick(boolean toggleOnClick) {
        this.toggleOnClick = toggleOnClick;
    }

    private ExpansionLayout followingLayout() {
        if (!(getParent() instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = parent.indexOfChild(this) + 1; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ExpansionLayout) return (ExpansionLayout) parent.getChildAt(i);
        }
        return null;
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setRotation(expansionLayout != null && expansionLayout.isExpanded() ? 180f : 0f);
        }
    }
}
