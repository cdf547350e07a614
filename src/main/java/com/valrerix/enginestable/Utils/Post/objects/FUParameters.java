/*
 * Holds a file path, a target URL with the given parameters already appended as a query string,
 * and a listener, all set in the constructor and left public.
 */
package com.valrerix.enginestable.Utils.Post.objects;

import com.valrerix.enginestable.Core.Components.PackageBuilder.ServiceListener;

public class FUParameters {
    public String file;
    public String url;
    public ServiceListener serviceListener;

    public FUParameters(String file, String url, String[] postParams, ServiceListener serviceListener){
        this.file = file;
        this.url = construcUrl(url,postParams);
        this.serviceListener = serviceListener;
    }

    /**
     * Appends each entry unescaped, "?" before the first and "&" before the rest: "/up" with
     * ["a=1","b=2"] gives "/up?a=1&b=2", and an empty array returns the URL unchanged.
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
}
