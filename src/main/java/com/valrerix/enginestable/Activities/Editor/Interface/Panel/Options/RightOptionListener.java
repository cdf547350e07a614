/*
 * Callbacks for click, long-click and touch events on an option's view, each receiving the view, a
 * Context and the RightOption involved.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel.Options;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface RightOptionListener {

    void onClick(View view, Context context, RightOption rightOption);

    boolean onLongClick(View view, Context context, RightOption rightOption);

    boolean onTouch(View view, MotionEvent motionEvent, Context context, RightOption rightOption);

}
