/*
 * Sends a post request to a URL built from a server key and a path, with optional caller
 * parameters and optional authentication values. The shorter overloads pass no parameters and,
 * when not given, no authentication. The request goes through PostAsync, whose success and error
 * results both reach the listener's single onFinish method.
 */
package com.valrerix.enginestable.Utils.Post;

import android.content.Context;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;

public class FastPost {

    public static void execute(String server, String uri, Context context, FastPostListener listener) {
        execute(server, uri, false, context, listener);
    }

    public static void execute(String server, String uri, boolean useAuthentication, Context context, FastPostListener listener) {
        execute(server, uri, null, useAuthentication, context, listener);
    }

    public static void execute(String server, String uri, HashMap<String, String> parameters, boolean useAuthentication, Context context, FastPostListener listener) {
        // Both outcomes go to onFinish, so the listener gets either the response text or the error
        // text with no flag telling them apart.
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                listener.onFinish(output);
            }

            @Override
            public void processError(String error) {
                listener.onFinish(error);
            }
        });

        // A fresh map is built so the caller's map is never changed by the token merge below.
        HashMap<String, String> parms = new HashMap<String, String>() {
        };
        if (parameters != null)
            parms.putAll(parameters);

        // Token entries are added after the caller's parameters, so a key present in both ends up
        // with the token's value.
        if (useAuthentication)
            parms.putAll(Core.settingsController.userController.getPostToken(context));

        postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl(server, uri), parms, context));
    }
}
