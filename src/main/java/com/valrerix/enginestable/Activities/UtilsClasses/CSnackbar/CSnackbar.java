/*
 * Shows the head of a shared message queue in a collapsible bar. Each instance collapses its
 * layout, registers a listener with SnackCore and displays the first queued message. Every queue
 * change reaches each registered bar through notifySnack, which re-checks the queue on the UI
 * thread. The bar then fills in title, text, icon and background and expands, or collapses when
 * the queue is empty. Each display posts a timer that removes the message after its duration,
 * which notifies all bars again so the next message appears.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrerix.enginestable.Activities.UtilsClasses.InterfaceAnimations;
import com.valrerix.enginestable.R;

public class CSnackbar {

    public Activity context;
    public LinearLayout layout;
    public TextView tittle, message;
    public ImageView icon;

    public Listeners listener;

    /**
     * A null layout leaves the views and listener unset and registers nothing, so show, open and
     * close do nothing for this instance.
     */
    public CSnackbar(LinearLayout layout, Activity context) {
        this.layout = layout;
        this.context = context;

        if (layout != null){

            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Starts the bar at height 0, matching open being false, so the first open expands it.
            params.height=0;
            layout.setLayoutParams(params);

            tittle = layout.findViewById(R.id.tittle);
            message = layout.findViewById(R.id.message);
            icon = layout.findViewById(R.id.icon);

            listener = new Listeners() {
                @Override
                public void notifySnack() {
                    // Posting the check to the UI thread keeps its view changes there, whichever
                    // thread called SnackCore.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkMessages();
                        }
                    });
                }

                @Override
                public void show() {

                }
            };

            // The static list holds this listener, and through it this bar and its activity, until
            // destroy removes it.
            SnackCore.listeners.add(listener);

            // Shows a message that was already queued before this bar existed.
            checkMessages();

        }

    }

    /**
     * Only the head, index 0, is shown; later messages wait until it is removed from the queue.
     */
    private void checkMessages(){
        if (SnackCore.messages.size() > 0){
            show(SnackCore.messages.get(0));
        } else close();
    }

    /**
     * Exceptions, such as an unknown icon or color resource id, are caught and printed, which may
     * leave the bar open with partly updated views.
     */
    public void show(SnackMessage message){
        try {
            if (layout != null && context != null){

                // Does nothing while the bar is already open, so moving to the next message only
                // swaps the content.
                open();

                tittle.setText(message.tittle);
                this.message.setText(message.message);
                // icon and color are resource ids resolved against the activity.
                icon.setImageDrawable( ContextCompat.getDrawable(context, message.icon));

                layout.setBackgroundColor(ContextCompat.getColor(context, message.color));

                if (message.messageCallbacks != null){
                    // Handler binds to the calling thread's Looper. The callback runs 100 ms after
                    // each show, and returning true re-shows the message while it is still the
                    // queue head, which polls again and adds another timer.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (SnackCore.messages.size() > 0 && SnackCore.messages.get(0) == message
                                        && message.messageCallbacks.onUpdate(context ,message))
                                    show(message);
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }, 100);
                }

                // The removal delays are 3000, 4500, 6000 and 9000 ms; a time matching none of
                // these posts no timer, so the message stays at the head until something else
                // removes it. Each show posts a new timer, and with several bars registered each
                // bar posts its own. For example, a SHORT message shown at 0 ms and shown again by
                // a notify at 1000 ms is removed at 3000 ms. The timer due at 4000 ms then finds
                // nothing to remove but still notifies every bar.
                if (message.time == SnackMessage.Time.SHORT){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Handler repeat" ,CSnackbar.this.getClass().getName() +" l:100");
                            SnackCore.removeMessage(message);
                        }
                    }, 3000);
                }else if (message.time == SnackMessage.Time.MEDIUM){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Handler repeat" ,CSnackbar.this.getClass().getName() +" l:107");
                            SnackCore.removeMessage(message);
                        }
                    }, 4500);
                }else if (message.time == SnackMessage.Time.LONG){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Handler repeat" ,CSnackbar.this.getClass().getName() +" l:114");
                            SnackCore.removeMessage(message);
                        }
                    }, 6000);
                }else if (message.time == SnackMessage.Time.BIGLONG){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Handler repeat" ,CSnackbar.this.getClass().getName() +" l:121");
                            SnackCore.removeMessage(message);
                        }
                    }, 9000);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean open;

    /**
     * Expands only on a change of state; repeated calls while open are ignored because of the open
     * flag.
     */
    public void open(){

        if (layout != null)
            if (!open){
                ViewGroup.LayoutParams params = layout.getLayoutParams();

                new InterfaceAnimations(100, InterfaceAnimations.Interpolator.AccelerateDecelerate)
                        .scaleHeightToWrapContent(layout, params.height);

                open = true;
            }
    }

    /**
     * Collapses to height 0 only if open; checkMessages calls this when the queue is empty.
     */
    public void close(){
        if (layout != null)
            if (open){
                ViewGroup.LayoutParams params = layout.getLayoutParams();

                new InterfaceAnimations(100, InterfaceAnimations.Interpolator.AccelerateDecelerate)
                        .scaleHeight(layout, params.height, 0);

                open = false;
            }
    }

    /**
     * Unregisters from SnackCore and drops the view and activity references, after which show,
     * open and close do nothing. Timers already posted still run and remove their messages from
     * the queue.
     */
    public void destroy(){
        SnackCore.listeners.remove(listener);
        layout = null;
        context = null;
        tittle = null;
        message = null;
        icon = null;
        listener = null;
    }
}
