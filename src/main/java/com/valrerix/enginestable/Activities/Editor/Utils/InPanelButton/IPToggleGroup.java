/*
 * Makes toggle buttons behave as radio buttons and tracks the selected one in selectedIndex. The
 * constructor gives each toggle a listener. Activating a toggle deactivates the previous
 * selection. Turning off the selected toggle turns it back on. The constructor then keeps the
 * first toggle that is already active and deactivates any later active ones. If none is active, it
 * selects index 0.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton;

import java.util.LinkedList;
import java.util.List;

public class IPToggleGroup {
    private List<IPToggleButton> toggles = new LinkedList<>();
    /**
     * Stays -1 until a toggle is activated or the constructor finds an active one.
     */
    private int selectedIndex = -1;

    public IPToggleGroup(IPToggleButton... togglesArray) {

        // A group needs at least one toggle; null or empty input throws.
        if (togglesArray == null || togglesArray.length == 0)
            throw new NullPointerException("togglesArray can't be null or empty");

        for (int i = 0; i < togglesArray.length; i++) {
            final IPToggleButton toggle = togglesArray[i];
            // Captured per toggle so each listener knows its own position.
            final int index = i;
            toggle.addListener(new IPToggleListener() {
                @Override
                public void onChange(boolean active) {
                    if (active) {
                        if (index != selectedIndex) {
                            // The bounds check skips the deactivation while selectedIndex is still
                            // -1.
                            if (selectedIndex >= 0 && selectedIndex < toggles.size())
                                toggles.get(selectedIndex).setActive(false, false);

                            selectedIndex = index;
                        }
                    } else {
                        if (index==selectedIndex) {
                            // Clicking the current choice off turns it straight back on.
                            toggle.setActive(true, false);
                        }
                    }
                }
            });
            toggles.add(toggle);
        }


        // Example: with toggles [off, on, on], index 1 is kept and index 2 is switched off.
        int activeIndex = -1;
        IPToggleButton ipToggleButton;
        for(int i=0;i<this.toggles.size();i++){
            ipToggleButton = this.toggles.get(i);

            if (activeIndex<0) {
                if (ipToggleButton.isActive()) {
                    selectedIndex = i;
                    activeIndex = i;
                }
            } else {
                if (i!=activeIndex){
                    ipToggleButton.setActive(false, false);
                }
            }
        }

        if (activeIndex<0) setSelectedIndex(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * An out-of-range value throws from the list; this method never assigns selectedIndex itself.
     */
    public void setSelectedIndex(int value) {
        toggles.get(value).setActive(true);
    }
}
