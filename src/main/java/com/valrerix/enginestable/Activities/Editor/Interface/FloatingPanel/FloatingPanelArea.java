package com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsControllerListener;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.FTouch;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

/**
 * A PanelArea floating over the editor layout at (fx, fy) with size (fw, fh), fractions of the
 * editor screen. It slides to that rect (axes snapped by stepLerp appear at once), can be moved by
 * its title bar and resized by its corner, and may close itself when the user touches outside it.
 */
public class FloatingPanelArea extends PanelArea {

    protected float fx, fy, fw, fh;
    private float ax, ay, aw, ah;

    private boolean resizeable = true;
    private boolean closeWhenClickOutside = false;
    private boolean captureTouchWhenClickOutside = false;

    private boolean panelLayout = true;
    private boolean detachRequested = false;
    private boolean destroyed = false;

    private DraggingFPanel moving, resizing;
    private View resizeHandle;
    private final Rect rect = new Rect();

    private static final float MIN_SIZE = 0.05f;

    public FloatingPanelArea(float fx, float fy, float fw, float fh) {
        this.fx = fx;
        this.fy = fy;
        this.fw = fw;
        this.fh = fh;
    }

    /**
     * Snaps the chosen axes (x, y, width, height) to the target at once; the others animate from
     * zero, e.g. a popup below a button unrolls its height.
     */
    public void stepLerp(boolean x, boolean y, boolean w, boolean h) {
        if (x) ax = fx;
        if (y) ay = fy;
        if (w) aw = fw;
        if (h) ah = fh;
    }

    public View inflate(FrameLayout frameLayout, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen screen) {
        return inflate(frameLayout, activity, context, layoutInflater, screen, R.layout.editor_panel_area, true);
    }

    /**
     * Inflates the given layout as this area's view. With panelLayout false the layout is a plain
     * view (no title bar or panel content) and no panel is shown in it.
     */
    public View inflate(FrameLayout frameLayout, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen screen, int layoutRes, boolean panelLayout) {
        this.panelLayout = panelLayout;
        inflateArea(frameLayout, activity, context, layoutInflater, screen, layoutRes);
        rootView.setElevation(context.getResources().getDimension(R.dimen.editor3d_v2_floating_elevation));
        return rootView;
    }

    @Override
    protected void bindAreaViews() {
        super.bindAreaViews();
        resizeHandle = rootView.findViewById(R.id.resizeHandle);
        if (resizeHandle != null) resizeHandle.setVisibility(resizeable ? View.VISIBLE : View.GONE);
    }

    /**
     * Per UI tick: inflates on the first call, follows touches (move, resize, close on outside
     * touch), animates towards the target rect and updates the shown panel.
     */
    public void updateFloatingUI(FrameLayout frameLayout, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen screen, PanelsControllerListener controller) {
        this.panelsControllerListener = controller;
        if (destroyed) return;
        if (detachRequested) {
            controller.removePanel(this);
            return;
        }
        if (rootView == null || rootView.getParent() != frameLayout) {
            inflate(frameLayout, activity, context, layoutInflater, screen);
        }
        // A floating area lives only while it shows a panel.
        if (panelLayout && !hasPanels()) {
            controller.removePanel(this);
            return;
        }

        handleTouches(screen);

        float speed = 15f * Time.getUnscaledDeltaTime();
        ax = Mathf.lerp(ax, fx, Mathf.clamp(0, speed * (Mathf.abs(fx - ax) + .01f), 1));
        ay = Mathf.lerp(ay, fy, Mathf.clamp(0, speed * (Mathf.abs(fy - ay) + .01f), 1));
        aw = Mathf.lerp(aw, fw, Mathf.clamp(0, speed * (Mathf.abs(fw - aw) + .01f), 1));
        ah = Mathf.lerp(ah, fh, Mathf.clamp(0, speed * (Mathf.abs(fh - ah) + .01f), 1));

        x = ax;
        y = ay;
        width = aw;
        height = ah;
        place(ax, ay, aw, ah, screen);

        if (panelLayout) updatePanels();
    }

    private void handleTouches(Editor3DScreen screen) {
        Touch touch = Input.getTouch(0);
        if (touch != null && touch.isDown() && moving == null && resizing == null) {
            Vector2 pos = touch.getPosition();
            if (isTouchInsideTittleBar(touch)) {
                moving = start(pos, fx, fy);
            } else if (resizeable && isInside(resizeHandle, (int) pos.x, (int) pos.y)) {
                resizing = start(pos, fw, fh);
            } else if (closeWhenClickOutside && !isTouchInside(touch)) {
                requestDetach();
                return;
            }
        }

        if (moving != null || resizing != null) {
            FTouch front = Input.frontTouchs.get(0);
            if (front != null && front.pressed) {
                Vector2 pos = front.getPosition();
                float dx = (pos.x - (moving != null ? moving.itouchPosX : resizing.itouchPosX)) / (float) Math.max(1, screen.width);
                float dy = (pos.y - (moving != null ? moving.itouchPosY : resizing.itouchPosY)) / (float) Math.max(1, screen.height);
                if (moving != null) {
                    fx = moving.ipanelPosX + dx;
                    fy = moving.ipanelPosY + dy;
                    // Moving follows the finger without easing.
                    stepLerp(true, true, false, false);
                } else {
                    fw = Math.max(MIN_SIZE, resizing.ipanelPosX + dx);
                    fh = Math.max(MIN_SIZE, resizing.ipanelPosY + dy);
                    stepLerp(false, false, true, true);
                }
            } else {
                moving = null;
                resizing = null;
            }
        }
    }

    private static DraggingFPanel start(Vector2 pos, float px, float py) {
        DraggingFPanel d = new DraggingFPanel();
        d.itouchPosX = (int) pos.x;
        d.itouchPosY = (int) pos.y;
        d.ipanelPosX = px;
        d.ipanelPosY = py;
        return d;
    }

    private boolean isInside(View view, int px, int py) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        synchronized (rect) {
            return view.getGlobalVisibleRect(rect) && px >= rect.left && px <= rect.right && py >= rect.top && py <= rect.bottom;
        }
    }

    public boolean isTouchInside(Touch touch) {
        if (touch == null || !isOpen() || rootView == null) return false;
        Vector2 pos = touch.getPosition();
        return isInside(rootView, (int) pos.x, (int) pos.y);
    }

    public boolean isTouchInsideTittleBar(Touch touch) {
        if (touch == null || !isOpen() || isTittleBarHidden()) return false;
        Vector2 pos = touch.getPosition();
        return isInside(tittleBar, (int) pos.x, (int) pos.y);
    }

    /**
     * Whether the point (screen pixels) lies on this area.
     */
    public boolean isPointInside(int px, int py) {
        return isOpen() && isInside(rootView, px, py);
    }

    @Override
    public boolean removePanel(EditorPanel editorPanel) {
        boolean removed = super.removePanel(editorPanel);
        // A floating area lives only while it shows a panel.
        if (removed && !hasPanels() && panelsControllerListener != null) {
            panelsControllerListener.removePanel(this);
        }
        return removed;
    }

    /**
     * Closes the area: the controller removes it on the UI thread.
     */
    public void requestDetach() {
        if (detachRequested || destroyed) return;
        detachRequested = true;
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) Editor3DFragment.staticCalls.getPanelsController().removePanel(FloatingPanelArea.this);
            }
        });
    }

    @Override
    public void destroy(FrameLayout screenArea) {
        if (destroyed) return;
        destroyed = true;
        super.destroy(screenArea);
    }

    /**
     * Open from creation (also while queued in the controller, before its views exist) until it
     * is detached or destroyed.
     */
    public boolean isOpen() {
        return !destroyed && !detachRequested;
    }

    public boolean isResizeable() {
        return resizeable;
    }

    public void setResizeable(boolean resizeable) {
        this.resizeable = resizeable;
        if (resizeHandle != null) resizeHandle.setVisibility(resizeable ? View.VISIBLE : View.GONE);
    }

    public boolean isCloseWhenClickOutside() {
        return closeWhenClickOutside;
    }

    public void setCloseWhenClickOutside(boolean closeWhenClickOutside) {
        this.closeWhenClickOutside = closeWhenClickOutside;
    }

    public boolean isCaptureTouchWhenClickOutside() {
        return captureTouchWhenClickOutside;
    }

    public void setCaptureTouchWhenClickOutside(boolean captureTouchWhenClickOutside) {
        this.captureTouchWhenClickOutside = captureTouchWhenClickOutside;
    }
}
