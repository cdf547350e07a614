/*
 * Deprecated interface whose only member supplies an Android Context.
 */
package com.valrerix.enginestable.Core.Components.EventListeners;

import android.content.Context;

@Deprecated
public interface Core2Renderer {
    Context getContext();
}
