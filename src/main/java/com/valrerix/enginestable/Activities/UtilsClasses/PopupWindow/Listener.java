/*
 * Interface for callbacks when a popup's content view is shown, dismissed, or reports an error
 * under a topic.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow;

import android.content.Context;
import android.view.View;

public interface Listener {

    void onShow(View contentView, Context contentViewContext);
    void onDismiss();
    void onError(String topic, Throwable error);

}
