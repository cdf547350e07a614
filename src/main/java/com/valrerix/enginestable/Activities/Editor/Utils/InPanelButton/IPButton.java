/*
 * Wraps an ImageView as a clickable panel button. Each click briefly tints the icon with the
 * primary color, calls the main listener and then the extra listeners in order, and shows the
 * active message as a toast on the first click only. All constructors lead into init, which
 * installs the click handler and sets the resting tint.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.Task.DelayedRun;
import com.valrerix.enginestable.Utils.Task.DelayedRunListener;

import java.util.LinkedList;
import java.util.List;

public class IPButton extends IPElement {
    private final Context context;
    private IPButtonListener listener;
    private String activeMessage;
    /**
     * Set after the first toast and never reset, so the message appears at most once per button.
     */
    private boolean messageShowedHasActive = false;
    /**
     * Called after the main listener; addListener rejects null, but callListeners still skips null
     * entries.
     */
    private List<IPButtonListener> extraListeners = new LinkedList<>();

    public IPButton(ImageView icon, Context context) {
        super(icon);
        this.context = context;
        init();
    }

    public IPButton(ImageView icon, Context context, IPButtonListener listener) {
        super(icon);
        this.context = context;
        this.listener = listener;
        init();
    }

    public IPButton(ImageView icon, Context context, String activeMessage) {
        super(icon);
        this.context = context;
        this.activeMessage = activeMessage;
        init();
    }

    public IPButton(ImageView icon, Context context, String activeMessage, IPButtonListener listener) {
        super(icon);
        this.context = context;
        this.listener = listener;
        this.activeMessage = activeMessage;
        init();
    }

    private void init() {
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashColor();
                callListeners();
                // A null or empty message shows nothing and leaves the flag false.
                if (!messageShowedHasActive && activeMessage != null && !activeMessage.isEmpty()) {
                    Toast.makeText(context, activeMessage, Toast.LENGTH_SHORT).show();
                    messageShowedHasActive = true;
                }
            }
        });

        // Resting tint; flashColor switches away from this color and later back to it.
        ImageUtils.setColorFilter(
                icon,
                context,
                R.color.editor3d_v2_high_text_color
        );
    }

    /**
     * A null main listener is skipped and the extra listeners still run.
     */
    private void callListeners(){
        if (listener != null) {
            listener.onClick(context, icon);
        }

        // Size is reread on each pass, so a listener added during a click is also called in that
        // same pass.
        for (int i = 0; i < extraListeners.size(); i++) {
            if (extraListeners.get(i) != null) {
                extraListeners.get(i).onClick(context, icon);
            }
        }
    }

    private void flashColor() {
        ImageUtils.setColorFilter(
                icon,
                context,
                R.color.editor3d_v2_primary
        );

        // The restore runs later through DelayedRun; rapid clicks each schedule their own restore.
        new DelayedRun().exec(200, new DelayedRunListener() {
            public void run() {
                ImageUtils.setColorFilter(
                        icon,
                        context,
                        R.color.editor3d_v2_high_text_color
                );
            }
        });
    }


    public IPButtonListener getListener() {
        return listener;
    }

    /**
     * Replaces only the main listener and leaves the extra listeners untouched.
     */
    public void setListener(IPButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the first equal entry from the extra listeners only; the main listener is cleared
     * through setListener(null).
     */
    public void removeListener(IPButtonListener listener) {
        extraListeners.remove(listener);
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice per click.
     */
    public void addListener(IPButtonListener listener) {
        if (listener==null)
            throw new NullPointerException("listener can't be null");

        extraListeners.add(listener);
    }
}
