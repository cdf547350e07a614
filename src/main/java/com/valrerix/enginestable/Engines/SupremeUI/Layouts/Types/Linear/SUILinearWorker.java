/*
 * Adapts a LayoutOverride view to the SUILayout contract for linear arrangements. init must run
 * first, because it creates the view that execute, getView, addElement and setOrientation rely on.
 * addElement moves a child layout's view under this one. calculateLP then turns a
 * SUILinearInjection's units into that child's size, margins, weight and padding. One UnitOutput
 * is reused as scratch for every unit read.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Override.LayoutOverride;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;

public class SUILinearWorker extends SUILayout {
    /**
     * Scratch output that each injection getter fills; its contents hold only until the next
     * getter call, so every read follows its fill directly.
     */
    private final UnitOutput unitOutput = new UnitOutput();
    private SUIRect myRect;

    private LayoutOverride layoutOverride;

    public SUILinearWorker(SUIRect rect) {
        myRect = rect;
    }

    @Override
    public void init(Context context) {
        layoutOverride = new LayoutOverride(context, myRect, this);
    }

    @Override
    public void execute(int x, int y, int w, int h) {
        layoutOverride.execute(x, y, w, h);
    }

    @Override
    public void addElement(SUILayout layout, SUILayoutInjection injection, InsertType type) {
        ViewGroup vg = (ViewGroup) getView();
        ViewGroup subVg = (ViewGroup) layout.getView();
        ViewGroup cont = (ViewGroup) subVg.getParent();

        // A view can have only one parent, so a view held elsewhere is detached before being
        // added. A view already under this one keeps its place and only has its parameters
        // recomputed.
        if(cont == null){
            vg.addView(subVg);
            calculateLP(subVg, injection, type);
        }else if(cont != vg) {
            cont.removeView(layout.getView());
            vg.addView(subVg);
            calculateLP(subVg, injection, type);
        }else{
            calculateLP(subVg, injection, type);
        }
    }

    private void calculateLP(ViewGroup child, SUILayoutInjection injection, SUILayout.InsertType type){
        // The cast needs the child's current parameters to be LinearLayout.LayoutParams, or a
        // ClassCastException is thrown; the object is edited in place and reassigned below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();

        // Injections of any other type leave the child untouched; a linear injection accepts only
        // InsertType.UseInjectionParameters.
        if(injection instanceof SUILinearInjection){
            SUILinearInjection injection1 = (SUILinearInjection) injection;

            if(type != SUILayout.InsertType.UseInjectionParameters){
                throw new IllegalArgumentException("The type " + type + " was not registered here!");
            }

            injection1.getWidth(unitOutput);
            if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent){
                // MatchParent is scaled against this view's content width. With a width of 1000,
                // 20 padding on each side and a percentage of 0.5, the child gets (1000 - 40) *
                // 0.5 = 480 pixels, truncated by the int cast. The current width is used, which is
                // 0 before the view has been laid out.
                layoutParams.width = (int) ((layoutOverride.getWidth() - layoutOverride.getPaddingLeft() - layoutOverride.getPaddingRight()) * injection1.getWidthPercentage());
            }else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent){
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                layoutParams.width = unitOutput.getPixels();
            }

            injection1.getHeight(unitOutput);
            if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent){
                // Same rule as the width, using the height minus top and bottom padding.
                layoutParams.height = (int) ((layoutOverride.getHeight() - layoutOverride.getPaddingTop() - layoutOverride.getPaddingBottom()) * injection1.getHeightPercentage());
            }else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent){
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                layoutParams.height = unitOutput.getPixels();
            }

            injection1.getLeftMargin(unitOutput);
            if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent){
                layoutParams.leftMargin = ViewGroup.LayoutParams.MATCH_PARENT;
            }else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent){
                layoutParams.leftMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                layoutParams.leftMargin = unitOutput.getPixels();
            }

            injection1.getTopMargin(unitOutput);
            if(unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent){
                layoutParams.topMargin = ViewGroup.LayoutParams.MATCH_PARENT;
            }else if(unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent){
                layoutParams.topMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
            }else{
                layoutParams.topMargin = unitOutput.getPixels();
            }

            // Weight is taken straight from the injection's field, not through the unit output.
            layoutParams.weight = injection1.weight;

            child.setLayoutParams(layoutParams);
            // Java evaluates these arguments left to right, so each padding is filled into the
            // shared output and read before the next getter overwrites it.
            child.setPadding(injection1.getLeftPadding(unitOutput).getPixels(),
                    injection1.getTopPadding(unitOutput).getPixels(),
                    injection1.getRightPadding(unitOutput).getPixels(),
                    injection1.getBottomPadding(unitOutput).getPixels()
                    );
            // Schedules a new layout pass so the changed parameters take effect.
            child.requestLayout();
        }
    }

    @Override
    public View getView() {
        return layoutOverride;
    }

    @Override
    public void setRect(SUIRect rect) {
        // Only the view's rect changes; myRect, which getRect returns, keeps the value from
        // construction. Calls made before init are ignored.
        if(layoutOverride != null){
            layoutOverride.setRect(rect);
        }
    }

    @Override
    public SUIRect getRect() {
        return myRect;
    }

    @Override
    public SUILayoutInjection newInjection() {
        return new SUILinearInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection injection) {
        // Accepts exactly the injection type that newInjection creates.
        if(injection instanceof SUILinearInjection){
            return true;
        }else{
            return false;
        }
    }

    public void setOrientation(SUILinearLayout.Orientation orientation){
        // Maps the SUI orientation onto LinearLayout's constants; before init there is no view, so
        // the call has no effect.
        switch (orientation){
            case Horizontal:
                if(layoutOverride != null) {
                    layoutOverride.setOrientation(LinearLayout.HORIZONTAL);
                }
                break;
            case Vertical:
                if(layoutOverride != null) {
                    layoutOverride.setOrientation(LinearLayout.VERTICAL);
                }
                break;
        }
    }

    @Override
    public void parallelUpdate() {

    }
}
