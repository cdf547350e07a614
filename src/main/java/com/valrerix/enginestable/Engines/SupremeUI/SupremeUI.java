/*
 * Owns the UI subsystems (layout controller, matrix calculator, input events and theme) and drives
 * them from engine callbacks. preUpdate runs them in a fixed order: layouts, then matrices, then
 * input pre-processing; posUpdate and update do nothing. The getters return the same instances for
 * the object's whole lifetime.
 */
package com.valrerix.enginestable.Engines.SupremeUI;

import com.valrerix.enginestable.Engines.SupremeUI.InputEvents.SUIInputEvent;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayoutController;
import com.valrerix.enginestable.Engines.SupremeUI.Matrix.SUIMatrixCalculator;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.SUITheme;

public class SupremeUI {

    private final SUILayoutController layoutController = new SUILayoutController();
    private final SUIMatrixCalculator matrixCalculator = new SUIMatrixCalculator();

    private final SUIInputEvent inputEvent = new SUIInputEvent();

    private final SUITheme theme = new SUITheme();

    /**
     * Only the theme is notified of surface creation.
     */
    public void onSurfaceCreated(){
        theme.onSurfaceCreated();
    }

    public void preUpdate(){

        this.layoutController.calculateLayouts();
        this.matrixCalculator.calculate();

        this.inputEvent.preUpdate();
    }

    public void posUpdate(){

    }

    public void update(){

    }

    public SUITheme getTheme() {
        return theme;
    }

    public SUILayoutController getLayoutController() {
        return layoutController;
    }

    public SUIMatrixCalculator getMatrixCalculator() {
        return matrixCalculator;
    }

    public SUIInputEvent getInputEvent(){
        return inputEvent;
    }
}
