/*
 * Bundles an Android content Uri, a target URL with parameters appended as a query string, a
 * listener and a Context. The constructor builds the query once, and the getters and setters then
 * expose every field.
 */
package com.valrerix.enginestable.Utils.Post.objects;

import android.content.Context;
import android.net.Uri;

import com.valrerix.enginestable.Core.Components.PackageBuilder.ServiceListener;

public class FUUriParameters {
    public Uri fileUri;
    public String url;
    public ServiceListener serviceListener;
    /**
     * Private, unlike the other fields, so it is reached only through getContext and setContext.
     */
    private Context context;

    public FUUriParameters(Uri file, String url, String[] postParams, ServiceListener serviceListener, Context context){
        this.fileUri = file;
        this.url = construcUrl(url,postParams);
        this.serviceListener = serviceListener;
        this.context = context;
    }

    /**
     * Works the same way as in FUParameters: "?" comes before the first entry and "&" before each
     * later one, with no encoding. A null array throws NullPointerException from the constructor.
     */
    private  String construcUrl(String url, String[] postParams){
        for(int x = 0; x < postParams.length; x++){
            if(x == 0){
                url = url + "?";
            }
            if(x>0){
                url = url + "&";
            }

            url = url + postParams[x];
        }

        return url;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the string verbatim; no parameters are appended here, so any query must already be in
     * it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public ServiceListener getServiceListener() {
        return serviceListener;
    }

    public void setServiceListener(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
