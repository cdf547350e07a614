/*
 * Hands search parameters to MPSearchViewer through a static field set just before that activity
 * starts; each call overwrites the previous value.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import android.content.Context;
import android.content.Intent;

import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.MPSearchViewer;

public class SearchController {
    public static Params params;

    public static void startSearch(Context context, Params Params) {
        params = Params;
        context.startActivity(new Intent(context, MPSearchViewer.class));
    }
}
