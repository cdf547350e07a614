/*
 * An SUILayout whose view is a LayoutOverride built in init, to which execute is forwarded.
 * addElement attaches another SUILayout's view as a child, taking it from any other parent first.
 * It then rewrites the child's size, margins and padding from a SUICoordinatorInjection. init must
 * run before getView, execute or addElement, because the view is null until then. One UnitOutput
 * is reused for every unit read, so each value is used before the next getter overwrites it.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Override.LayoutOverride;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;

public class SUICoordinatorWorker extends SUILayout {
    private LayoutOverride layoutOverride;
    /**
     * Set once in the constructor and handed to the view in init. setRect does not change it, so
     * getRect keeps returning this original rect.
     */
    private SUIRect myRect;
    /**
     * Scratch object that each injection getter fills in place. It is shared across all reads in
     * calculateLP.
     */
    private final UnitOutput unitOutput = new UnitOutput();


    public SUICoordinatorWorker(SUIRect suiRect) {
        myRect = suiRect;
    }

    @Override
    public void init(Context context) {
        layoutOverride = new LayoutOverride(context, myRect, this);
    }

    @Override
    public void execute(int l, int t, int w, int h) {
        layoutOverride.execute(l, t, w, h);
    }

    @Override
    public void addElement(SUILayout layout, SUILayoutInjection constraintInjection, InsertType insertType) {
        // Both views must be ViewGroups, or these casts throw ClassCastException.
        ViewGroup myView = (ViewGroup) getView();
        ViewGroup child = (ViewGroup) layout.getView();
        ViewGroup chiParent = (ViewGroup) child.getParent();

        if (chiParent == null) {
            myView.addView(child);
            calculateLP(child, constraintInjection, insertType);
        } else if (chiParent != myView) {
            // Android's addView throws IllegalStateException for a view that still has a parent,
            // so the child is detached from its old parent first.
            chiParent.removeView(layout.getView());
            myView.addView(child);
            calculateLP(child, constraintInjection, insertType);
        } else {
            //Parent is same, but injection can change
            calculateLP(child, constraintInjection, insertType);
        }
    }

    private void calculateLP(ViewGroup view, SUILayoutInjection suiLayoutInjection, InsertType insertType) {
        // Assumes the child's params are CoordinatorLayout.LayoutParams; any other kind throws
        // ClassCastException here.
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // Injections of any other type are ignored and leave the child's params untouched.
        if (suiLayoutInjection instanceof SUICoordinatorInjection) {
            SUICoordinatorInjection injection = (SUICoordinatorInjection) suiLayoutInjection;
            if (insertType == InsertType.UseInjectionParameters) {
                //Width
                injection.getWidth(unitOutput);
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    // MatchParent takes a fraction of the container's inner width. For example,
                    // width 1000 with padding 50 on each side and a percentage of 0.5 gives (1000
                    // - 100) * 0.5 = 450. Before the container has been laid out its width is 0,
                    // so the result is 0.
                    coordinatorLayoutParams.width = (int) ((layoutOverride.getWidth() - layoutOverride.getPaddingLeft() - layoutOverride.getPaddingRight()) * injection.getWidthPercentage());
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    coordinatorLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Every other unit type uses the resolved pixel count directly.
                    coordinatorLayoutParams.width = unitOutput.getPixels();
                }

                //Height
                injection.getHeight(unitOutput);
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    // Same rule as width, using the inner height and the height percentage.
                    coordinatorLayoutParams.height = (int) ((layoutOverride.getHeight() - layoutOverride.getPaddingTop() - layoutOverride.getPaddingBottom()) * injection.getHeightPercentage());
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    coordinatorLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    coordinatorLayoutParams.height = unitOutput.getPixels();
                }

                //Margin left
                injection.getLeftMargin(unitOutput);
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    coordinatorLayoutParams.leftMargin = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    coordinatorLayoutParams.leftMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    coordinatorLayoutParams.leftMargin = unitOutput.getPixels();
                }

                //Margin top
                injection.getBottomMargin(unitOutput);
                if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                    coordinatorLayoutParams.topMargin = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                    coordinatorLayoutParams.topMargin = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    coordinatorLayoutParams.topMargin = unitOutput.getPixels();
                }

                // Reassigns the mutated params so the view picks up the change.
                view.setLayoutParams(coordinatorLayoutParams);
                // Each getter refills the shared unitOutput and its pixels are read at once. Java
                // evaluates arguments left to right, so no value is overwritten before it is used.
                view.setPadding(injection.getLeftPadding(unitOutput).getPixels(), injection.getBottomPadding(unitOutput).getPixels(), injection.getRightPadding(unitOutput).getPixels(), injection.getTopPadding(unitOutput).getPixels());
                view.requestLayout();
            } else {
                // Only UseInjectionParameters is handled; any other insert type paired with a
                // coordinator injection fails here.
                throw new IllegalArgumentException("The type " + insertType + " was not registered here!");
            }
        }
    }

    @Override
    public View getView() {
        return layoutOverride;
    }

    @Override
    public void calculateBounding(SUIRect reference, SUIRect refOutput) {

    }

    @Override
    public void setRect(SUIRect suiRect) {
        // Before init the view does not exist, so the rect is dropped.
        if (layoutOverride != null)
            layoutOverride.setRect(suiRect);
    }

    @Override
    public SUIRect getRect() {
        return myRect;
    }

    @Override
    public SUILayoutInjection newInjection() {
        return new SUICoordinatorInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection suiLayoutInjection) {
        // Only SUICoordinatorInjection, the type newInjection creates, is accepted by calculateLP.
        if (suiLayoutInjection instanceof SUICoordinatorInjection) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void parallelUpdate() {

    }
}
