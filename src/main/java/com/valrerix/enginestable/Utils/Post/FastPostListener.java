/*
 * Receives the response text, or the error text, of a FastPost request.
 */
package com.valrerix.enginestable.Utils.Post;

public interface FastPostListener {
    void onFinish(String output);
}
