/*
 * Wraps a CoordinatorLayout so the SupremeUI layout system can size and place it at explicit pixel
 * bounds and ask where a child ended up. It keeps the SUIRect and owning SUILayout given at
 * construction. execute forces a measure and layout pass, and measureChild writes a child's bounds
 * into a Rect the caller supplies.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Override;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.LayoutRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LayoutOverride extends CoordinatorLayout implements LayoutRect {
    //Attributes
    private SUIRect suiRect;

    private SUILayout suiLayout;

    //Constructor
    public LayoutOverride(Context context, SUIRect rect, SUILayout layout) {
        super(context);
        suiRect = rect;
        suiLayout = layout;
    }
    //Public methods
    public void setRect(SUIRect rect) {
        suiRect = rect;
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
     * Measures with EXACTLY specs so the view takes exactly width by height, then lays out with
     * right and bottom derived from the origin; for example x=10 and width=200 give right=210.
     */
    public void execute(int x, int y, int width, int height) {
        requestLayout();
        onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        onLayout(true, x, y, x + width, y + height);
    }

    // Uses the hidden CoordinatorLayout#getChildRect through reflection
    @Override
    public void measureChild(View child, Rect rect){
        // Matches by name alone and calls the first match with (child, true, rect), which fills
        // rect; if nothing matches or the call fails, the stack trace is printed and
        // IllegalArgumentException is thrown.
        final Method[] methods = CoordinatorLayout.class.getDeclaredMethods();
        for(int i = 0;i < methods.length;i++) {
            Method method = methods[i];
            if(method.getName().equals("getChildRect")) {
                method.setAccessible(true);
                try {
                    method.invoke(this, child, true, rect);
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

        throw new IllegalArgumentException("The method getChildRect doesnt exist in this layout");
    }
}
