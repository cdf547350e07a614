package com.valrerix.enginestable.Activities.Editor.Interface.Panel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.R;

/**
 * One tab of a PanelArea: the tab view in the area's title bar and the EditorPanel it shows. The
 * panel's content view is created once (onAttach) and moved between containers when the tab is
 * selected, unselected or dragged into another area.
 */
public class Panel {

    protected final EditorPanel editorPanel;
    protected LinearLayout topView;
    protected TextView tittleTV;
    protected LinearLayout horizontalView;

    private View contentView;
    private boolean attached = false;
    private ViewGroup boundContainer;

    public Panel(EditorPanel editorPanel) {
        this.editorPanel = editorPanel;
    }

    public EditorPanel getEditorPanel() {
        return editorPanel;
    }

    public String getTittle() {
        return editorPanel.getTittle();
    }

    /**
     * The view a drag starts from: the tab in the title bar.
     */
    public View getActiverBarView() {
        return topView;
    }

    /**
     * Adds this panel's tab to the title bar; a tap selects it, a long press starts dragging it.
     */
    public LinearLayout attachTopbar(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen, final PanelToPanelArea panelToPanelArea) {
        attach(activity, context, inflater);
        topView = (LinearLayout) inflater.inflate(R.layout.editor_panel_tittle, panelArea, false);
        panelArea.addView(topView);

        tittleTV = (TextView) topView.findViewById(R.id.tittle);
        tittleTV.setText(getTittle());

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelToPanelArea.onClick();
            }
        });
        topView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return panelToPanelArea.onLongClick();
            }
        });
        return topView;
    }

    /**
     * Adds a side bar carrying the title (used where the area shows bars at its sides).
     */
    public LinearLayout attachHorizontalBar(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen, final PanelToPanelArea panelToPanelArea, boolean isLeft) {
        horizontalView = (LinearLayout) inflater.inflate(R.layout.editor_panel_tittle, panelArea, false);
        TextView tv = horizontalView.findViewById(R.id.tittle);
        tv.setText(getTittle());
        horizontalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelToPanelArea.onClick();
            }
        });
        if (isLeft) panelArea.addView(horizontalView, 0);
        else panelArea.addView(horizontalView);
        return horizontalView;
    }

    public void selected(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen) {
        if (topView != null) {
            topView.setBackgroundColor(ContextCompat.getColor(context, R.color.editor3d_v2_panel_tittle_selected));
        }
        if (tittleTV != null) {
            tittleTV.setTextColor(ContextCompat.getColor(context, R.color.editor3d_v2_high_text_color));
        }
    }

    public void unselected(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen) {
        if (topView != null) {
            topView.setBackgroundColor(ContextCompat.getColor(context, R.color.editor3d_v2_panel_tittle));
        }
        if (tittleTV != null) {
            tittleTV.setTextColor(ContextCompat.getColor(context, R.color.editor3d_v2_low_text_color));
        }
    }

    /**
     * Removes the tab and side bar views from their parents.
     */
    public void detachBars() {
        removeFromParent(topView);
        removeFromParent(horizontalView);
        topView = null;
        tittleTV = null;
        horizontalView = null;
    }

    /**
     * Creates the panel's content (onAttach) once, when the panel joins an area, so a panel whose tab
     * is not selected still exists for the rest of the editor (the Game panel's rect, for one).
     */
    public void attach(Activity activity, Context context, LayoutInflater inflater) {
        if (!attached) {
            editorPanel.context = context;
            editorPanel.activity = activity;
            editorPanel.layoutInflater = inflater;
            contentView = editorPanel.onAttach();
            editorPanel.rootView = contentView;
            attached = true;
        }
    }

    /**
     * Shows the panel's content in the container, creating it (onAttach) the first time.
     */
    public void bind(LinearLayout container, Activity activity, Context context, LayoutInflater inflater) {
        attach(activity, context, inflater);
        editorPanel.panelContent = container;
        if (boundContainer != container) {
            if (contentView != null) {
                removeFromParent(contentView);
                container.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            boundContainer = container;
            editorPanel.setVisible(true);
            editorPanel.onBindView();
        }
    }

    /**
     * Takes the content out of its container (the tab is no longer shown); the panel stays alive.
     */
    public void unbind() {
        if (boundContainer != null) {
            removeFromParent(contentView);
            boundContainer = null;
            editorPanel.setVisible(false);
            editorPanel.onUnbindView();
        }
    }

    public boolean isBound() {
        return boundContainer != null;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * The panel is closed for good: unbound, then onDetach and its detach listener run.
     */
    public void detach() {
        unbind();
        detachBars();
        if (attached) {
            attached = false;
            editorPanel.onDetach();
        }
        if (editorPanel.getOnDetachListener() != null) {
            editorPanel.getOnDetachListener().onDetach();
        }
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
