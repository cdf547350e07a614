/*
 * Holds an option's icon, either as a path string or an Android resource id, together with the
 * listener that handles the option's view events. The iconType field records which of the two icon
 * fields is meaningful. Each constructor sets it, and setIcon switches it to Resource and then
 * notifies any registered ChangeIconListener.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel.Options;

import android.view.View;

public class RightOption {

    private String icon;
    private IconType iconType;
    private int iconResource;
    public ChangeIconListener changeIconListener;
    public View inflatedView;

    public enum IconType {
        Resource, Path
    }


    public RightOption(String icon, RightOptionListener listener) {
        this.icon = icon;
        this.iconType = IconType.Path;
        this.rightOptionListener = listener;
    }

    public RightOption(int iconResource, RightOptionListener listener) {
        this.iconResource = iconResource;
        this.iconType = IconType.Resource;
        this.rightOptionListener = listener;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconResource() {
        return iconResource;
    }

    public IconType getIconType() {
        return iconType;
    }

    public RightOptionListener rightOptionListener;

    public void setListener(RightOptionListener listener) {
        this.rightOptionListener = listener;
    }

    public RightOptionListener getListener() {
        return this.rightOptionListener;
    }

    public void setIcon(int icon) {
        this.iconResource = icon;
        iconType = IconType.Resource;
        // The notification comes after both fields are updated, so a refresh sees the new resource
        // and type. When no listener is set, only the stored values change.
        if (changeIconListener != null)
            changeIconListener.refreshIcon();
    }
}
