/*
 * Two-outcome callback reporting whether an import failed or succeeded.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

public interface ImportListener {
    void onError();

    void onSuccess();
}
