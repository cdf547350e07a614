/*
 * Turns the engine's OpenGL version setting into the matching script-side OGLES wrapper, each
 * built with a null argument.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import com.valrerix.enginestable.Core.Core;

/**
 * Makes the script-side OGLES matching the engine's OpenGL version setting.
 */
public class RuntimeOGLUtils {

    public static OGLES buildInstance() {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
                return new OGLES2(null);
            case GL3:
                return new OGLES3(null);
            case GL31:
                return new OGLES31(null);
            default:
                // A version without a case lands here, so a new setting value needs its own case.
                throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
        }
    }
}
