/*
 * Shows a layout in a title-less modal Dialog and drives a Listener through its life: show()
 * inflates the layout, hands the inflated view to the listener, then opens the dialog at full
 * width. Closing the dialog reaches the listener through the dialog's dismiss listener. An
 * exception while opening goes to the listener's onError, or is rethrown when there is no
 * listener. dialog and contentView stay null until show() runs, and dismiss() and isShowing()
 * allow for that. showEntries separately fills a LinearLayout with inspector entries and redraws
 * the whole list when a component entry asks for a refresh.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorController;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.UpperCommunication;

import java.util.List;

/**
 * Modal popup showing a layout over the activity. The listener receives the inflated view on
 * show (to look up and wire its views) and hears when it is dismissed or fails to open.
 */
public class PopupWindow {

    private final int layout;
    private final Activity activity;
    private Listener listener;
    private boolean cancelOnBackButton = true;
    private Dialog dialog;
    private View contentView;

    public PopupWindow(int layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    public PopupWindow setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Whether the back button (and a touch outside) closes the popup.
     */
    public PopupWindow setCancelOnBackButton(boolean cancelOnBackButton) {
        this.cancelOnBackButton = cancelOnBackButton;
        // Before show() this only stores the flag, which show() applies; after show() it updates
        // only back-button cancelling, and touch-outside stays as show() set it.
        if (dialog != null) dialog.setCancelable(cancelOnBackButton);
        return this;
    }

    public void show() {
        try {
            // With a null parent the layout root's own layout params are not applied, so the
            // window size is set after show() instead.
            contentView = LayoutInflater.from(activity).inflate(layout, null);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelOnBackButton);
            dialog.setCanceledOnTouchOutside(cancelOnBackButton);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (listener != null) listener.onDismiss();
                }
            });
            // onShow runs before dialog.show(), so the listener can find and wire views in
            // contentView before the popup appears; it gets the dialog's context rather than the
            // activity.
            if (listener != null) listener.onShow(contentView, dialog.getContext());
            dialog.show();
            if (dialog.getWindow() != null) {
                // Set after show(): the width fills the screen and the height follows the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            // With a listener, the error is reported with the tag "show" and not rethrown, and the
            // dialog may be only partly set up; without one, the plain rethrow compiles because
            // the try body throws no checked exceptions.
            if (listener != null) listener.onError("show", e);
            else throw e;
        }
    }

    public void dismiss() {
        // Dismissing reaches listener.onDismiss through the dismiss listener set in show().
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public View getContentView() {
        // Null before the first show(); each show() replaces it with a fresh inflation.
        return contentView;
    }

    /**
     * Draws inspector entries into the layout, redrawing them when an entry asks to.
     */
    public void showEntries(final List<InsEntry> entries, final LinearLayout content) {
        // Clearing first lets a refresh redraw from scratch instead of appending; a null list
        // leaves the layout empty.
        content.removeAllViews();
        if (entries == null) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (InsEntry entry : entries) {
            if (entry.type == InsEntry.Type.Vector) {
                InspectorController.inflateVectorEntry(content, inflater, entry, 0, activity);
            } else if (entry.type == InsEntry.Type.Component) {
                InspectorController.inflateComponentEntry(content, inflater, entry, 0, activity, new UpperCommunication() {
                    @Override
                    public void refresh(int adapterPosition) {
                        // The position is ignored; the same entries are redrawn into the same
                        // layout.
                        showEntries(entries, content);
                    }
                });
            } else {
                InspectorController.inflateEntry(content, inflater, entry, 0, true, activity);
            }
        }
    }
}
