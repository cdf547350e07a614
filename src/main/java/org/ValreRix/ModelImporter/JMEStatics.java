/*
 * Creates one AndroidAssetManager on the first getAssetManager call and returns that same instance
 * on every later call.
 */
package org.ValreRix.ModelImporter;

public class JMEStatics {

    private static AndroidAssetManager assetManager;

    public static AndroidAssetManager getAssetManager() {
        if (assetManager == null) {
            assetManager = new AndroidAssetManager();
        }
        return assetManager;
    }
}
