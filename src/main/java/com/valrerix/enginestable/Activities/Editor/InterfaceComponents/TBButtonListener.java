/*
 * Click callback for a TBButton, given the clicked view and a Context.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.view.View;

public interface TBButtonListener {

    void onClick(View view, Context context, TBButton button);

}
