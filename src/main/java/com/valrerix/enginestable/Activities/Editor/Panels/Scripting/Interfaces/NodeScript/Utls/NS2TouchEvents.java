/*
 * Two callbacks, each taking a MotionEvent and returning nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import android.view.MotionEvent;

public interface NS2TouchEvents {
    void onTouchEvent(MotionEvent motionEvent);
    void onInterceptTouchEvent(MotionEvent motionEvent);
}
