/*
 * Shows a blurred, tinted popup built from a layout resource with the BlurPopupWindow library,
 * optionally anchored to a view. show() builds and displays the window, switches the main
 * activity's current page to OutOfApp, then hands the inflated content view to the PopupListener's
 * onCreate; closing the window reaches the listener's onDismiss. Blur, gravity, tint and anchor
 * are plain fields read only when show() builds the window, so the setters take effect on the next
 * show().
 */
package com.valrerix.enginestable.Activities.Utils.AdvPopupDialog;

import android.app.Activity;
import android.view.View;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;

import java.util.Objects;

public class PopupD {
    private Activity activity;
    private PopupListener popupListener;
    private BlurPopupWindow popupWindow;
    private float blurRatio = 0.2f;
    private float blurRadius = 10;
    /**
     * 17 is the value of Gravity.CENTER, so the popup is centred unless setGravity changes it.
     */
    private int gravity = 17;
    private View anchor;
    private int layout;
    private ColorINT backgroundColor = new ColorINT(20, 39, 116, 106);

    public PopupD(int layout, Activity activity, View anchor, PopupListener popupListener) {
        this.layout = layout;
        this.activity = activity;
        this.popupListener = popupListener;
        this.anchor = anchor;
        // A null activity makes construction throw NullPointerException with this message.
        Objects.requireNonNull(activity, "activity cant be null");
    }

    /**
     * Leaves anchor null, so the window is not anchored unless setAnchor is called before show().
     */
    public PopupD(int layout, Activity activity, PopupListener popupListener) {
        this.layout = layout;
        this.activity = activity;
        this.popupListener = popupListener;
        Objects.requireNonNull(activity, "activity cant be null");
    }

    /**
     * Each call builds a new window and replaces popupWindow, so dismiss() and getContentView()
     * act on the latest one.
     */
    public void show() {
        popupWindow = startPopup(layout, activity);
        popupListener.onCreate(popupWindow.getContentView(), activity);
    }

    private BlurPopupWindow startPopup(int contentLayout, Activity activity) {
        Main.pageToMainListener.getCurrentPage();
        Main.pageToMainListener.changeCurrentPage(Main.CurrentPage.OutOfApp);

        BlurPopupWindow.Builder builder = new BlurPopupWindow.Builder(activity);
        builder.setContentView(contentLayout);
        builder.setGravity(gravity);
        builder.setScaleRatio(blurRatio);
        builder.setBlurRadius(blurRadius);
        builder.setTintColor(backgroundColor.intColor);

        BlurPopupWindow build = builder.build();

        if (anchor != null) {
            build.setAnchorView(anchor);
        }

        build.show();

        build.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss(BlurPopupWindow popupWindow) {
                popupListener.onDismiss(activity);
            }
        });

        return build;
    }

    /**
     * Only valid after show(), since popupWindow stays null until then.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public ColorINT getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(ColorINT backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public View getAnchor() {
        return anchor;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public float getBlurRatio() {
        return blurRatio;
    }

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    /**
     * Like dismiss(), this needs show() to have run first.
     */
    public View getContentView() {
        return popupWindow.getContentView();
    }
}
