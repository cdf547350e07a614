package com.valrerix.enginestable.Utils.Post.objects;

/**
 * Callback that receives a request's result text, or an error message instead.
 */
public interface PostInterface {
    void processFinish(String output);
    void processError(String err);
}
