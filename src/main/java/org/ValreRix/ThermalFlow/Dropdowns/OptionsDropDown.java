/*
 * Shows a floating list of labelled buttons, one for each Option, in list order, between two blank
 * spacer rows. Clicking a button runs that option's listener. The panel height grows with the
 * number of options within fixed bounds. The shown panel is kept in a field until it detaches or
 * destroy closes it.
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
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.LinkedList;
import java.util.List;

public class OptionsDropDown {

    private EntriesClassPanel panel = null;

    public void inflateEditorPanel(int xp, int yp, String tittle, final List<Option> options, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final float xp2 = xp / ((float) Screen.getWidth());
                final float yp2 = yp / ((float) Screen.getHeight());

                // The height is 25 dp for each option plus the two spacer rows, as a fraction of
                // screen height, clamped between .2 and .8. For example, if 25 dp is 50 px, 4
                // options on a 1920-pixel-high screen give 50 * 6 / 1920 ≈ 0.16, which is raised
                // to .2.
                final float height = Mathf.clamp(.2f, ((float) Mathf.dpToPx(25) * (options.size() + 2)) / Screen.getHeight(), .8f);

                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(activity, options), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onValueChange(EntriesClassPanel panel) {

                    }

                    @Override
                    public void onDetach(EntriesClassPanel panel) {
                        OptionsDropDown.this.panel = null;
                    }
                }, xp2, yp2, .2f, height);
            }
        });
    }

    private List<InsEntry> getEditorEntries(Context context, final List<Option> options) {
        List<InsEntry> in = new LinkedList<>();

        // Blank spacer row; together with the one at the end, it accounts for the + 2 in the
        // height formula.
        in.add(new InsEntry("", 12));

        for (int i = 0; i < options.size(); i++) {
            final Option option = options.get(i);
            in.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View value) {
                    // The click does not detach the panel, so the panel stays open unless the
                    // option's listener closes it, for example by calling destroy.
                    option.listener.onClick();
                }
            }, option.name.toString(), InsEntry.Type.ButtonMatchParent));
        }

        in.add(new InsEntry("", 12));

        return in;
    }

    /**
     * Posted to the UI thread; it is a no-op if the panel is already gone.
     */
    public void destroy(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    public interface OptionListener {
        void onClick();
    }

    /**
     * Pairs a button label with its click callback. The String constructor wraps the label in an
     * OHString, and its toString() becomes the button text.
     */
    public static class Option {
        public OHString name;
        public OptionListener listener;

        public Option(String name, OptionListener listener) {
            this.name = new OHString(name);
            this.listener = listener;
        }

        public Option(OHString name, OptionListener listener) {
            this.name = name;
            this.listener = listener;
        }
    }
}
