/*
 * A ConstraintLayout that carries an SUIRect and the SUILayout that owns it, and exposes both
 * through LayoutRect. It also lets a caller run measurement and layout itself with explicit
 * bounds. execute requests a layout, measures with AT_MOST limits of w and h, then lays children
 * out in the box from (l, t) to (l + w, t + h). measureChild reports a child's bounds in this
 * layout's coordinates.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.ViewGroupUtils;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.LayoutRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LayoutOverride extends ConstraintLayout implements LayoutRect {
    /**
     * Can be swapped later through setRect, while suiLayout stays fixed from construction.
     */
    private SUIRect suiRect;
    private SUILayout suiLayout;

    public LayoutOverride(Context context, SUIRect suiRect, SUILayout suiLayout) {
        super(context);
        this.suiRect = suiRect;
        this.suiLayout = suiLayout;
    }

    public void setRect(SUIRect suiRect) {
        this.suiRect = suiRect;
    }

    @Override
    public SUIRect getRect() {
        return suiRect;
    }

    @Override
    public SUILayout getLayout() {
        return this.suiLayout;
    }

    /**
     * Calls onMeasure and onLayout directly instead of waiting for the framework pass. For
     * example, execute(10, 20, 300, 400) measures with at most 300 by 400 and lays out with right
     * 310 and bottom 420.
     */
    public void execute(int l, int t, int w, int h){
        requestLayout();
        onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        onLayout(true, l, t,  l + w,  t + h);
    }

    /**
     * Finds the static getDescendantRect that CoordinatorLayout's getChildRect uses by name through
     * reflection and fills rect with child's bounds in this layout's coordinates. setAccessible lets
     * the call reach it even if it is not public. Any access or invocation failure, or no match,
     * throws IllegalArgumentException.
     */
    @Override
    public void measureChild(View child, Rect rect) {
        Method[] methods = ViewGroupUtils.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            // Matches on the name alone, so the first declared method with this name is invoked
            // without checking its parameter types.
            if(method.getName().equals("getDescendantRect")){
                method.setAccessible(true);
                try {
                    method.invoke(null, this, child, rect);
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // Stops the search on failure, so control falls through to the exception
                    // below.
                    break;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        throw new IllegalArgumentException("The method getDescendantRect doesnt exist in this layout");
    }
}
