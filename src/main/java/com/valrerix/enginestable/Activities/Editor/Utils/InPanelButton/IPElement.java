/*
 * Holds an ImageView and applies a visible flag to it as VISIBLE or GONE. A null icon is
 * tolerated, and then only the flag changes.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton;

import android.view.View;
import android.widget.ImageView;

public class IPElement {
    /**
     * Public field: writing it directly skips the view update until isVisible or setVisible
     * reapplies it.
     */
    public boolean visible = true;

    public final ImageView icon;
    public IPElement(ImageView icon) {
        this.icon = icon;
        refreshVisibility(true);
    }

    public boolean isVisible() {
        refreshVisibility(visible);
        return visible;
    }

    public IPElement setVisible(boolean visible) {
        this.visible = visible;
        refreshVisibility(visible);

        return this;
    }

    private void refreshVisibility(boolean toVisible) {
        if (icon != null) {
            icon.setVisibility((toVisible)? View.VISIBLE : View.GONE);
        }
    }
}
