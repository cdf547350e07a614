/*
 * Carries a POST target URL, its form fields as a map, an Android Context and a logging switch,
 * all as public mutable fields.
 */
package com.valrerix.enginestable.Utils.Post.objects;

import android.content.Context;

import java.util.Map;

public class PostParameters {
    public String postUrl;
    public Map<String, String> postParams;
    public Context context;
    /**
     * Defaults to false; only the four-argument constructor changes it.
     */
    public boolean disableLogging = false;

    public PostParameters(String url, Map<String, String> postParams,Context context){
        this.postUrl = url;
        this.postParams = postParams;
        this.context = context;
    }

    public PostParameters(String url, Map<String, String> postParams,Context context, boolean disableLogging){
        this.postUrl = url;
        this.postParams = postParams;
        this.context = context;
        this.disableLogging = disableLogging;
    }
}
