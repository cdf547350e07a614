/*
 * A top-bar button that keeps a checked flag, flips it on every click through its own button
 * listener, and colors itself with one of two color resources for that flag. Each constructor
 * turns off the touch animation and registers that internal listener. Every state change goes
 * through `setChecked(boolean, boolean)`, which acts only when the value really differs. It then
 * recolors and, if asked, tells the optional TBToggleListener.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.R;

public class TBToggle extends TBButton {

    private boolean checked = false;
    private TBToggleListener listener;

    /**
     * Field initializers run right after the super constructor returns, so `tbButtonListener` is
     * already set when `setListener` is called here.
     */
    public TBToggle(int resource, Context context) {
        super(resource,context);
        super.setEnableTouchAnimation(false);
        setListener(tbButtonListener);
    }

    public TBToggle(int resource, Connector connector, Context c) {
        super(resource, connector, c);
        super.setEnableTouchAnimation(false);
        setListener(tbButtonListener);
    }

    public TBToggle(int resource, TBToggleListener listener, Context context) {
        super(resource,context);
        super.setEnableTouchAnimation(false);
        this.listener = listener;
        setListener(tbButtonListener);
    }

    public TBToggle(int resource, TBToggleListener listener, Connector connector, Context c) {
        super(resource, connector, c);
        super.setEnableTouchAnimation(false);
        this.listener = listener;
        setListener(tbButtonListener);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This chainable form always notifies the toggle listener when the state actually changes.
     */
    public TBToggle setChecked(boolean checked) {
        setChecked(checked,true);
        return this;
    }

    /**
     * Nothing happens when the flag already matches, so `setChecked(true)` twice recolors and
     * notifies once. Passing `notifyListener` false changes the state and color without a
     * callback; TBToggleGroup uses this to uncheck or re-check toggles without re-entering its own
     * wrapper.
     */
    public void setChecked(boolean checked, boolean notifyListener) {

        if (this.checked != checked) {
            this.checked = checked;
            updateColor();
            if(listener != null && notifyListener){
                listener.onCheckedChange(checked, getRootView(), context, this);
            }
        }
    }

    public void toggle(){
        setChecked(!checked);
    }

    /**
     * The color is reapplied after the parent has drawn the view, so a checked state set before
     * drawing shows up on the new view.
     */
    @Override
    public void draw(LinearLayout linear, Context context, LayoutInflater layoutInflater) {
        super.draw(linear,context,layoutInflater);
        updateColor();
    }

    private void updateColor() {
        if (checked) {
            super.setColor(checkedColor);
        } else {
            super.setColor(uncheckedColor);
        }
    }

    //============================================================================================================================================================== PROPERTIES

    //========================================================================================================== CALLBACKs

    private final TBButtonListener tbButtonListener = new TBButtonListener(){
        // Every click goes through `toggle`, so it both flips the state and notifies the toggle
        // listener.
        @Override
        public void onClick(View view, Context context, TBButton tbButton) {
            toggle();
        }
    };

    //========================================================================================================== COLORS
    private int checkedColor = R.color.editor3d_v2_primary;
    /**
     * Both values are color resource ids passed to `setColor`, not packed ARGB colors.
     */
    private int uncheckedColor = R.color.editor3d_v2_panel_tittle;
    public int getCheckedColor() {
        return checkedColor;
    }
    /**
     * Either color setter repaints at once with the color of the current state, so changing the
     * unchecked color while checked leaves the look unchanged until the next flip.
     */
    public TBToggle setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        updateColor();
        return this;
    }
    public int getUncheckedColor() {
        return uncheckedColor;
    }
    public TBToggle setUncheckedColor(int uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
        updateColor();
        return this;
    }


    //========================================================================================================== LISTENER

    public TBToggleListener getToggleListener() {
        return listener;
    }
    /**
     * Replaces any earlier listener. TBToggleGroup.addElement reads the old one first and wraps
     * it, so a listener set after adding to a group replaces the group's wrapper.
     */
    public void setToggleListener(TBToggleListener listener) {
        this.listener = listener;
    }

    //============================================================================================================================================================== PROPERTIES
}
