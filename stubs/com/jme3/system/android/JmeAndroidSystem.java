/*
 * Stand-in for jME3's jme3-android JmeAndroidSystem (com.jme3.system.android), which no registry
 * serves. NOT the real library: written for this project from its one caller (ModelImporter/FBX),
 * with only the member the project uses. It keeps the view that jME code on Android runs beside;
 * the importer only loads models through jme3-core's asset manager, which needs nothing more.
 */
package com.jme3.system.android;

import android.view.View;

public class JmeAndroidSystem {
    private static View view;

    public static void setView(View view) {
        JmeAndroidSystem.view = view;
    }
}
