/*
 * Touch callback that adds the row's store package and image view to the usual view and motion
 * event, and returns a boolean.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;

public interface OnTouchListener
{
    boolean onTouch(View view, MotionEvent motionEvent, StorePackage pack, ImageView imageView);
}
