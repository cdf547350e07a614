/*
 * Single-method callback that runs with an Android Context.
 */
package com.valrerix.enginestable.Engines.Utils;

import android.content.Context;

public interface InvokeListener {
    void run(Context context);
}
