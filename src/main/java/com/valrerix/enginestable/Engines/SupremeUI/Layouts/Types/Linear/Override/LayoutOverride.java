/*
 * A LinearLayout that carries an SUIRect, which setRect can replace, and an SUILayout fixed at
 * construction. It can be measured and laid out on demand at explicit pixel coordinates. execute
 * forces an exact-size measure and then lays the children out inside the given box. measureChild
 * fills a Rect with a child's bounds by calling a CoordinatorLayout utility through reflection,
 * and throws if that call cannot be made.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.ViewGroupUtils;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.LayoutRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LayoutOverride extends LinearLayout implements LayoutRect {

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
        return suiLayout;
    }

    /**
     * Measures this layout at exactly width by height and lays its children out in the box from
     * (x, y) to (x + width, y + height); for x 10, y 20, width 100 and height 50 the box runs from
     * 10,20 to 110,70. onMeasure runs before onLayout so the children have their measured sizes
     * before they are positioned.
     */
    public void execute(int x, int y, int width, int height) {
        requestLayout();
        onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        onLayout(true, x, y, x + width, y + height);
    }

    @Override
    public void measureChild(View child, Rect out) {
        // Looks up the static helper that CoordinatorLayout's getChildRect uses by name and calls it
        // through reflection, which fills out with child's bounds in this layout's coordinates
        Method[] methods = ViewGroupUtils.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            // Matches by name alone. The first method named getDescendantRect is invoked with
            // (this, child, out), and no other method is tried.
            if (method.getName().equals("getDescendantRect")) {
                method.setAccessible(true);
                try {
                    method.invoke(null, this, child, out);
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    break;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // Reached both when no method has that name and when the invocation threw after printing
        // its stack trace, so callers get this same exception in either case.
        throw new IllegalArgumentException("The method getDescendantRect doesnt exist in this layout");
    }
}
