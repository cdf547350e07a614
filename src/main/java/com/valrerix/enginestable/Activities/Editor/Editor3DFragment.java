/*
 * Builds the editor page's views, starts its GL renderer and publishes the page to other code
 * through the static staticCalls and instance fields. onCreateView sets up the surface, the top
 * bar and the PanelsController, and only then sets panelsReady and instance. updateUI (UI thread)
 * and engineUpdate (GL thread) both check panelsReady, so neither runs the panels before init or
 * after onDestroyView. The UI repeater is registered with the activity's UIRepeater when the view
 * is built and removed when it is destroyed.
 */
package com.valrerix.enginestable.Activities.Editor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsController;
import com.valrerix.enginestable.Activities.Editor.Panels.GraphicsSelector.GraphicsSelectorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.LoadingBar.LoadingWorldPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.TimerAds.TimerAdsPanel;
import com.valrerix.enginestable.Activities.Editor.Tasks.EditorTasker;
import com.valrerix.enginestable.Activities.Editor.Topbar.EditorTopBar;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Main.Core.RepeatListener;
import com.valrerix.enginestable.Activities.Main.Core.Repeater;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Renders.OGLRenderer;
import com.valrerix.enginestable.Engines.Engine.Renders.OGLSurfaceView;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

/**
 * The editor page: the GL surface behind the panel area, and the editor's top bar above them.
 * The panels are laid out by PanelsController; its UI pass runs on a Repeater while the editor page
 * is shown, its engine pass on every engine frame (Core.onDrawFrame calls engineUpdate).
 */
public class Editor3DFragment extends Fragment {

    /**
     * Milliseconds between two UI passes of the panels.
     */
    public static final int UI_REFRESH_RATE = 33;

    /**
     * What the panels ask of the editor page. Null while no editor page exists.
     */
    public interface StaticCalls {
        PanelsController getPanelsController();

        int measureTopBarPixels();

        int measureLeftBarPixels();

        void setTopRightText(String text);

        float convertDPToWidthPercentage(float dp);

        float convertDPToHeightPercentage(float dp);
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so callers must check it for null.
     */
    public static StaticCalls staticCalls;

    /**
     * Volatile because engineUpdate reads it on the GL thread while the UI thread sets and clears
     * it.
     */
    private static volatile Editor3DFragment instance;

    private final PanelsController panelsController = new PanelsController();
    private EditorTopBar editorTopBar;
    private OGLSurfaceView oglSurfaceView;
    private FrameLayout screenArea;
    private View topbar;
    private TextView topRightText;
    private Repeater uiRepeater;
    private FloatingPanelArea graphicsSelector;
    private FloatingPanelArea loadingPanel;
    /**
     * Set only after panelsController.init and cleared in onDestroyView, and checked before each
     * panels pass.
     */
    private boolean panelsReady = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor3d, container, false);
        final Activity activity = getActivity();

        topbar = view.findViewById(R.id.topbar);
        topRightText = view.findViewById(R.id.topRightText);
        screenArea = view.findViewById(R.id.screenArea);

        oglSurfaceView = view.findViewById(R.id.oglView);
        oglSurfaceView.startRenderer(activity, new OGLRenderer(activity, OGLRenderer.Type.Normal));

        staticCalls = new StaticCalls() {
            @Override
            public PanelsController getPanelsController() {
                return panelsController;
            }

            @Override
            public int measureTopBarPixels() {
                // Top bar height is the screen area's y position in the window, i.e. everything
                // drawn above it; before layout or without a view this is 0.
                return locationOf(screenArea)[1];
            }

            @Override
            public int measureLeftBarPixels() {
                return locationOf(screenArea)[0];
            }

            @Override
            public void setTopRightText(final String text) {
                Main.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable may run after onDestroyView, and a null text hides the
                        // label instead of showing an empty one.
                        if (topRightText == null) return;
                        if (text == null) {
                            topRightText.setVisibility(View.GONE);
                        } else {
                            topRightText.setText(text);
                            topRightText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public float convertDPToWidthPercentage(float dp) {
                int width = screenArea.getWidth();
                // Converts dp to a fraction of the screen area width, e.g. density 2 and width
                // 1000 px give 50 dp as 50*2/1000 = 0.1; before layout the width is 0 and 0 is
                // returned instead of dividing by zero.
                return width > 0 ? dp * screenArea.getResources().getDisplayMetrics().density / width : 0;
            }

            @Override
            public float convertDPToHeightPercentage(float dp) {
                int height = screenArea.getHeight();
                // Same conversion against height, e.g. density 3 and height 1200 px give 40 dp as
                // 40*3/1200 = 0.1.
                return height > 0 ? dp * screenArea.getResources().getDisplayMetrics().density / height : 0;
            }
        };

        editorTopBar = new EditorTopBar(activity);
        editorTopBar.init((LinearLayout) view.findViewById(R.id.topbarLeft),
                (LinearLayout) view.findViewById(R.id.topbarMiddle),
                (LinearLayout) view.findViewById(R.id.topbarRight),
                (ImageView) view.findViewById(R.id.openCM),
                activity);

        // The panels are initialised before panelsReady and instance are set, so a GL frame never
        // reaches a half-built controller.
        panelsController.init(screenArea, topbar, activity, activity);
        panelsReady = true;
        instance = this;

        uiRepeater = new Repeater(new RepeatListener() {
            @Override
            public void execute(Activity activity, Repeater repeater) {
                updateUI(activity);
            }
        }, UI_REFRESH_RATE, Main.CurrentPage.Editor);
        // Without a main listener the repeater is never registered, and updateUI does not run from
        // it.
        if (Main.pageToMainListener != null) {
            Main.pageToMainListener.getUIRepeater().addRepeater(uiRepeater);
            // Built while another page shows: UIRepeater starts it when the editor page comes.
            if (Main.pageToMainListener.getCurrentPage() != Main.CurrentPage.Editor) {
                uiRepeater.pause();
            }
        }
        return view;
    }

    /**
     * getLocationInWindow fills {x, y}; a null view leaves {0, 0}.
     */
    private static int[] locationOf(View view) {
        int[] location = new int[2];
        if (view != null) view.getLocationInWindow(location);
        return location;
    }

    /**
     * One UI pass: the panels, then the renderer chooser while no renderer is chosen and the
     * loading panel while a project's world loads.
     */
    public void updateUI(Activity activity) {
        if (!panelsReady || activity == null) return;
        panelsController.update(screenArea, activity, activity, 0);

        // Panels the user has closed are forgotten, so a later pass can show them again if still
        // needed.
        if (graphicsSelector != null && !graphicsSelector.isOpen()) graphicsSelector = null;
        if (loadingPanel != null && !loadingPanel.isOpen()) loadingPanel = null;

        if (ProjectController.isProjectLoaded()) {
            // While the renderer stays Unselected, the chooser reopens on each pass after it is
            // closed.
            if (graphicsSelector == null && Engine.getGameSettings(activity).getGraphicsSettings().getRenderer() == GraphicsSettings.Renderer.Unselected) {
                graphicsSelector = GraphicsSelectorPanel.show(activity);
            }
            if (loadingPanel == null && !WorldController.isLoaded()) {
                loadingPanel = LoadingWorldPanel.show(activity);
            }
        }
    }

    /**
     * The editor's part of an engine frame, on the GL thread.
     */
    public static void engineUpdate(Context oglContext) {
        // Read once into a local, so onDestroyView clearing instance between the check and the
        // call cannot cause a null.
        Editor3DFragment fragment = instance;
        if (fragment != null && fragment.panelsReady) {
            fragment.panelsController.engineUpdate(oglContext);
        }
        // These run on every engine frame even when no editor page exists.
        EditorTasker.update();
        TimerAdsPanel.update();
    }

    public PanelsController getPanelsController() {
        return panelsController;
    }

    public EditorTopBar getEditorTopBar() {
        return editorTopBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL surface follows the fragment's lifecycle so rendering stops while the page is
        // paused.
        if (oglSurfaceView != null) oglSurfaceView.onResume();
    }

    @Override
    public void onPause() {
        // The surface is paused before super.onPause, the reverse of onResume's order.
        if (oglSurfaceView != null) oglSurfaceView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (uiRepeater != null && Main.pageToMainListener != null) {
            Main.pageToMainListener.getUIRepeater().removeRepeater(uiRepeater);
        }
        panelsReady = false;
        // A newer editor page may already have replaced instance; only clearing while it is still
        // this one keeps the newer page's staticCalls.
        if (instance == this) {
            instance = null;
            staticCalls = null;
        }
        super.onDestroyView();
    }
}
