/*
 * Callback from downloadProductList, fired after a product details query returns or when products
 * are already cached.
 */
package com.valrerix.enginestable.Core.Components.GIAP;

public interface DownloadListener {
    public void OnFinish();
}
