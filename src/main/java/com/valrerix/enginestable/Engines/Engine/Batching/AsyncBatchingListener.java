/*
 * Declares a single-method callback, onFinish, for signalling that batching work has finished.
 */
package com.valrerix.enginestable.Engines.Engine.Batching;

public interface AsyncBatchingListener {

    void onFinish();

}
