package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

/**
 * Base of every element of a tool bar (top bar, panel bars): draws its view into a LinearLayout,
 * keeps the spacer that follows it, and can be hidden, shown, removed and hit-tested against a
 * touch in screen pixels.
 */
public abstract class TBElement {

    private View rootView;
    private View spaceAfter;
    private volatile boolean visible = true;
    private final Rect touchRect = new Rect();

    /**
     * Inflates the element's views into the given layout; the implementation must call
     * setRootView with the view it added.
     */
    public abstract void draw(LinearLayout linear, Context context, LayoutInflater layoutInflater);

    public View getRootView() {
        return rootView;
    }

    /**
     * The element's current visibility is applied to the new view, so an element hidden before it
     * was drawn comes out hidden.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
        applyVisibility(rootView);
    }

    public View getSpaceAfter() {
        return spaceAfter;
    }

    public void setSpaceAfter(View spaceAfter) {
        this.spaceAfter = spaceAfter;
        applyVisibility(spaceAfter);
    }

    /**
     * Takes the element's view and its spacer out of the layout.
     */
    public void removeFromPanel(LinearLayout linear) {
        if (rootView != null) linear.removeView(rootView);
        if (spaceAfter != null) linear.removeView(spaceAfter);
    }

    public void hide() {
        visible = false;
        applyVisibility(rootView);
        applyVisibility(spaceAfter);
    }

    public void show() {
        visible = true;
        applyVisibility(rootView);
        applyVisibility(spaceAfter);
    }

    public boolean isVisible() {
        return visible;
    }

    private void applyVisibility(View view) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the touch lies on the element's view (screen pixels, edges included). A hidden or
     * undrawn element is never touched.
     */
    public boolean isInside(Touch touch) {
        synchronized (touchRect) {
            return isInside(touch, touchRect);
        }
    }

    /**
     * Same as isInside(Touch), using the given rect as scratch space for the view's bounds.
     */
    public boolean isInside(Touch touch, Rect data) {
        if (touch == null || !visible) return false;
        View view = rootView;
        if (view == null || !view.isShown()) return false;
        if (!view.getGlobalVisibleRect(data)) return false;
        Vector2 pos = touch.getPosition();
        return pos.x >= data.left && pos.x <= data.right && pos.y >= data.top && pos.y <= data.bottom;
    }
}
