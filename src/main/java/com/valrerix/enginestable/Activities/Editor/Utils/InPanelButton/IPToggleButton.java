/*
 * Holds the on/off state of a panel icon and keeps the icon's tint in step with it. A tap negates
 * the state through setActive with notification on, then toasts the message for the new state when
 * that message is non-empty. setActive does nothing when the state is unchanged; otherwise it
 * retints the icon and, if asked, calls every registered listener in turn. The initial state is
 * only tinted, and no listener is called for it.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Panel icon with an on/off state: a tap flips it, the icon is tinted with the primary colour
 * while active, listeners hear each change and the matching message (if any) is toasted.
 */
public class IPToggleButton extends IPElement {
    /**
     * Used both for toasts and for resolving the tint colours.
     */
    private final Context context;
    private boolean active;
    /**
     * Either message may be null or empty, and then no toast is shown for that state.
     */
    private String activeMessage, inactiveMessage;
    /**
     * Listeners are called in the order they were added; adding the same listener twice makes it
     * hear each change twice.
     */
    private final List<IPToggleListener> listeners = new LinkedList<>();

    public IPToggleButton(ImageView icon, Context context) {
        this(false, icon, context, null, null);
    }

    public IPToggleButton(ImageView icon, Context context, String activeMessage, String inactiveMessage) {
        this(false, icon, context, activeMessage, inactiveMessage);
    }

    public IPToggleButton(boolean active, ImageView icon, Context context, String activeMessage, String inactiveMessage) {
        super(icon);
        this.context = context;
        this.active = active;
        this.activeMessage = activeMessage;
        this.inactiveMessage = inactiveMessage;

        if (icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Negating always changes the state, so every tap notifies the listeners.
                    setActive(!IPToggleButton.this.active);
                    // Read after setActive, so the message matches the state just entered.
                    String message = IPToggleButton.this.active ? IPToggleButton.this.activeMessage : IPToggleButton.this.inactiveMessage;
                    if (message != null && !message.isEmpty()) {
                        Toast.makeText(IPToggleButton.this.context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Applies the starting tint without notifying anyone.
        refreshColor();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        setActive(active, true);
    }

    /**
     * Changes the state; listeners are told only when it changed and notify is true.
     */
    public void setActive(boolean active, boolean notify) {
        // An unchanged state returns early, skipping both the retint and the listeners.
        if (this.active == active) return;
        this.active = active;
        refreshColor();
        if (notify) {
            for (int i = 0; i < listeners.size(); i++) {
                IPToggleListener listener = listeners.get(i);
                if (listener != null) listener.onChange(active);
            }
        }
    }

    private void refreshColor() {
        if (icon != null) {
            // The primary colour marks active; the high-text colour marks inactive.
            ImageUtils.setColorFilter(icon, context, active ? R.color.editor3d_v2_primary : R.color.editor3d_v2_high_text_color);
        }
    }

    public void addListener(IPToggleListener listener) {
        // Nulls are refused here, so the list holds only real listeners.
        if (listener == null) throw new NullPointerException("listener can't be null");
        listeners.add(listener);
    }

    public void removeListener(IPToggleListener listener) {
        // Removes the first matching entry only, so a listener added twice still hears changes
        // once more.
        listeners.remove(listener);
    }
}
