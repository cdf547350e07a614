/*
 * Shows a floating panel that reports world-loading progress and closes itself once the world is
 * loaded. show creates the panel, places it with PopupUtils and keeps the returned area so the
 * panel can later detach itself. On each engine update, engineUpdate reads WorldController's state
 * into four strings. updateUIVisible copies those strings into the TextViews that onAttach looks
 * up, so onAttach must run before updateUIVisible. When WorldController reports the world as
 * loaded, whichever of the two update paths runs first detaches the area and clears the reference.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.LoadingBar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;

public class LoadingWorldPanel extends EditorPanel {
    private FloatingPanelArea currentFloatingPanel;

    private TextView tittle;
    private TextView content1, content2, content3;

    private String tittleStr;
    private String content1Str, content2Str, content3Str;

    public static FloatingPanelArea show(Context context) {
        LoadingWorldPanel thisPanel = new LoadingWorldPanel();

        final float kWidth = 0.625f;
        final float kHeight = 0.65f;

        FloatingPanelArea fabr = PopupUtils.inflateFloatingPanel(
                thisPanel,
                kWidth,
                kHeight,
                0.35f,
                0.3f);

        // Kept so that engineUpdate and updateUIVisible can detach this panel when loading ends.
        thisPanel.currentFloatingPanel = fabr;

        // Clicks outside neither close the panel nor are captured by it, so the panel stays up
        // until loading finishes.
        fabr.hideTittleBar();
        fabr.setCloseWhenClickOutside(false);
        fabr.setCaptureTouchWhenClickOutside(false);

        return fabr;
    }

    /**
     * Private, so instances come only from show or copy.
     */
    private LoadingWorldPanel() {

    }

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        super.engineUpdate(engineUpdateData);

        // While loading, the three content lines are rebuilt from the load message, and the title
        // and counter from the file and counts.
        if (!WorldController.isLoaded()) {
            final String loadMessage = WorldController.getLoadMessage();

            if(loadMessage == null || loadMessage.isEmpty()) {
                content1Str = "";
            } else {
                // Fields are comma separated; the first and last character of each field are cut off
                final String[] content = loadMessage.split(",");

                // Each field must be at least two characters long, or substring throws. With the
                // message "A","B","C" and getStepLoaded() returning 0.42, content2Str becomes B at
                // A and content3Str becomes C 42%.
                if (content.length >= 3) {
                    final String contentA = content[0].substring(1, content[0].length() - 1);
                    final String contentB = content[1].substring(1, content[1].length() - 1) + " at " + contentA;

                    content2Str = contentB;

                    // A fourth field is a path, and only its file name is inserted between the
                    // third field and the percentage.
                    if (content.length >= 4) {
                        final String contentC = content[2].substring(1, content[2].length() - 1)
                                + " "
                                + StringUtils.getFileName(
                                        content[3].substring(1, content[3].length() - 1))
                                + " "
                                + ((int)(WorldController.getStepLoaded() * 100)) + "%";

                        content3Str = contentC;
                    } else {
                        final String contentC = content[2].substring(1, content[2].length() - 1)
                                + " "
                                + ((int)(WorldController.getStepLoaded() * 100)) + "%";

                        content3Str = contentC;
                    }
                } else {
                    content2Str = loadMessage;
                    content3Str = "";
                }
            }

            tittleStr = "Loading " + StringUtils.getFileName(WorldController.getLoadingWorldFile());

            final int loadedCount = WorldController.getLoadedCount();
            final int loadCount = WorldController.getLoadCount();

            // With 3 of 8 items loaded, this shows 3/8 - 37%, since the int cast truncates 37.5.
            // When loadCount is 0, the float division gives NaN or Infinity, which the cast turns
            // into 0 or Integer.MAX_VALUE.
            content1Str = loadedCount + "/" + loadCount + " - "
                    + ((int)(((float)loadedCount / (float)loadCount) * 100)) + "%";
        } else {
            // All content lines are cleared so that no stale progress text stays visible.
            tittleStr = "Success loading world";

            content1Str = "";
            content2Str = "";
            content3Str = "";

            // Detaching is posted to the UI thread. The null check and reset stop later updates,
            // and the same check in updateUIVisible, from detaching the area a second time.
            Main.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(currentFloatingPanel != null) {
                        currentFloatingPanel.requestDetach();
                        currentFloatingPanel = null;
                    }
                }
            });
        }
    }

    @Override
    public void updateUIVisible() {
        super.updateUIVisible();

        tittle.setText(tittleStr);

        content1.setText(content1Str);
        content2.setText(content2Str);
        content3.setText(content3Str);

        // Closes the panel from the UI path as well, in case this runs before the posted runnable.
        if (currentFloatingPanel != null && WorldController.isLoaded()) {
            currentFloatingPanel.requestDetach();
            currentFloatingPanel = null;
        }
    }

    @Override
    public View onAttach() {
        // The layout is inflated with no parent, and the returned view becomes the panel's
        // content.
        View main = layoutInflater.inflate(R.layout.loading_world_panel, null);

        tittle = (TextView) main.findViewById(R.id.tittle);

        content1 = (TextView) main.findViewById(R.id.content1);
        content2 = (TextView) main.findViewById(R.id.content2);
        content3 = (TextView) main.findViewById(R.id.content3);

        return main;
    }

    private static float measureHeight(int counts, Context context) {
        float singleH = context.getResources().getDimension(R.dimen.editor3d_v2_popupmenu_item_height);
        float fullH = Editor3DFragment.staticCalls.getPanelsController().getEditor3DScreen().height;

        return Mathf.clamp(singleH / fullH, counts * singleH / fullH, 0.8f);
    }

    /**
     * The copy has no floating area and no views until it is shown and attached.
     */
    @Override
    public EditorPanel copy() {
        return new LoadingWorldPanel();
    }
}
