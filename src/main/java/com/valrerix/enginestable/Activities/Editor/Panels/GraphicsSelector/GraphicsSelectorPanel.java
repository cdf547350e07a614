/*
 * Shows a floating popup that asks the user to choose between the Lite and Advanced renderers. The
 * popup has no title bar and ignores clicks outside it, so it stays until a choice is made. Each
 * button writes its renderer into the graphics settings and then detaches the panel. Every UI
 * update also detaches it once the renderer is anything but Unselected.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.GraphicsSelector;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class GraphicsSelectorPanel extends EditorPanel {
    /**
     * Set by show() after inflation; a panel made by copy() leaves it null.
     */
    private FloatingPanelArea floatingPanelArea;

    public static FloatingPanelArea show(Context context){
        GraphicsSelectorPanel gsp = new GraphicsSelectorPanel();
        FloatingPanelArea area = PopupUtils.inflateFloatingPanel(gsp, 0.099999994f, 0.099999994f, 0.8f, 0.8f);

        gsp.floatingPanelArea = area;

        area.hideTittleBar();
        // Outside clicks neither close the popup nor are captured by it.
        area.setCloseWhenClickOutside(false);
        area.setCaptureTouchWhenClickOutside(false);

        return area;
    }

    private static float measureHeight(int maxItems, Context context){

        float dpValue = context.getResources().getDimension(R.dimen.editor3d_v2_popupmenu_item_height);
        float screenHeight = Editor3DFragment.staticCalls.getPanelsController().getEditor3DScreen().height;

        return Mathf.clamp(dpValue / screenHeight, (maxItems * dpValue) / screenHeight, 0.8f);
    }

    /**
     * Private so that panels are built only through show() or copy().
     */
    private GraphicsSelectorPanel() {
    }

    @Override
    public void updateUIVisible() {
        super.updateUIVisible();

        // Closes the popup as soon as a renderer has been chosen, including one set outside this
        // panel.
        if(Engine.getGameSettings().getGraphicsSettings().getRenderer() != GraphicsSettings.Renderer.Unselected){
            requestDetach();
        }
    }

    @Override
    public View onAttach() {
        View v = layoutInflater.inflate(R.layout.graphics_selector_panel, null);

        v.findViewById(R.id.lite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Engine.getGameSettings().getGraphicsSettings().setRenderer(GraphicsSettings.Renderer.Lite);
                requestDetach();
            }
        });

        v.findViewById(R.id.advanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Engine.getGameSettings().getGraphicsSettings().setRenderer(GraphicsSettings.Renderer.Advanced);
                requestDetach();
            }
        });

        // Fills both option images and a third image view from drawable resources.
        ImageUtils.setFromResources((ImageView) v.findViewById(R.id.liteImg), R.drawable.graphics_panel_img3, context);
        ImageUtils.setFromResources((ImageView) v.findViewById(R.id.advancedImg), R.drawable.graphics_panel_img2, context);
        ImageUtils.setFromResources((ImageView) v.findViewById(R.id.imageView70), R.drawable.graphics_panel_img1, context);

        return v;
    }

    @Override
    public EditorPanel copy() {
        return new GraphicsSelectorPanel();
    }

}
