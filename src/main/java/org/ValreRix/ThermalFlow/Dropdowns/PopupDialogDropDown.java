/*
 * Shows a two-button confirmation panel: a message between blank rows, then one row holding the no
 * button, an empty spacer cell and the yes button. Each button detaches the panel first and then
 * calls onCancel or onConfirm on the Listener. The panel is inflated on the UI thread of the given
 * Activity, and the field tracks it until it detaches or destroy runs.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;

public class PopupDialogDropDown {

    /**
     * Cleared to null by onDetach and by destroy, so a non-null value means the dialog is showing.
     */
    private EntriesClassPanel panel = null;

    public void inflateEditorPanel(String tittle, final String text, final String buttonNo, final String buttonYes, Activity activity, Listener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(activity, listener, text, buttonNo, buttonYes), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onValueChange(EntriesClassPanel panel) {

                    }

                    @Override
                    public void onDetach(EntriesClassPanel panel) {
                        PopupDialogDropDown.this.panel = null;
                    }
                }, .35f, .325f, .3f, .35f);
            }
        });
    }

    private List<InsEntry> getEditorEntries(Context context, final Listener listener, String text, String buttonNo, String buttonYes) {
        List<InsEntry> in = new LinkedList<>();

        in.add(new InsEntry(" ", 12));
        in.add(new InsEntry(text, 12));
        in.add(new InsEntry(" ", 12));

        // A Vector entry with three cells, filled by index below. The empty middle cell separates
        // the two buttons.
        final InsEntry selectButtons = new InsEntry(null, InsEntry.Type.Vector, new InsEntry[3]);

        selectButtons.vectorEntries[0] = new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View value) {
                // Refers to the outer field; the dialog is detached before the listener is told
                // which button was pressed.
                PopupDialogDropDown.this.panel.requestDetach();
                listener.onCancel();
            }
        }, buttonNo, InsEntry.Type.ButtonMatchParent);
        selectButtons.vectorEntries[1] = new InsEntry("", 12);
        selectButtons.vectorEntries[2] = new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View value) {
                PopupDialogDropDown.this.panel.requestDetach();
                listener.onConfirm();
            }
        }, buttonYes, InsEntry.Type.ButtonMatchParent);

        in.add(selectButtons);

        return in;
    }

    /**
     * Unlike inflateEditorPanel, which takes an Activity, this method gets the Activity from the
     * EditorListener to post the detach onto the UI thread.
     */
    public void destroy(final EditorListener editorListener) {
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    /**
     * Receives exactly one of these calls per button press: onCancel for the no button, onConfirm
     * for the yes button.
     */
    public interface Listener {
        void onCancel();

        void onConfirm();
    }
}
