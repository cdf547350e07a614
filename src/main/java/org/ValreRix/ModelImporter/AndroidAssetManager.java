package org.ValreRix.ModelImporter;

import com.jme3.asset.DesktopAssetManager;

/**
 * The jME asset manager the importers use (named after jme3-android's one, which needs an Android
 * jME context): jME's platform-neutral loaders from its General.cfg (FBX, OBJ, blend, ... where
 * their plug-in is on the class path), over plain streams with loadAssetFromStream.
 */
public class AndroidAssetManager extends DesktopAssetManager {

    public AndroidAssetManager() {
        super(DesktopAssetManager.class.getResource("/com/jme3/asset/General.cfg"));
    }
}
