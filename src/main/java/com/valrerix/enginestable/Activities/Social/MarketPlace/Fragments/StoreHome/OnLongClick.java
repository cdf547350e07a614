/*
 * Long-press callback that receives the pressed view, its store package and image view, and
 * returns a boolean.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import android.view.View;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;

public interface OnLongClick
{
    boolean clicked(View view, StorePackage pack, ImageView imageView);
}
