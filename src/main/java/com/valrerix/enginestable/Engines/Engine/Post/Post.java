/*
 * Holds a URL and form parameters and, on execute, hands both to PostAPI.makeServiceCall,
 * returning its response body or "@error@" string.
 */
package com.valrerix.enginestable.Engines.Engine.Post;

import com.valrerix.enginestable.Engines.Engine.Post.modules.PostAPI;

import java.util.Map;

public class Post {

    private String url;
    private Map<String, String> postParams;

    public Post(String url, Map<String, String> params) {
        this.url = url;
        this.postParams = params;
    }

    public String execute(){
        return PostAPI.makeServiceCall(url, postParams);
    }
}
