/*
 * At startup, picks the engine's OpenGL ES version from the device configuration. Once a GL
 * surface exists, it chooses the shader float precision string. Both results are written into
 * Core.settingsController.engine.
 */
package com.valrerix.enginestable.Engines.Engine.Renders;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;

import com.valrerix.enginestable.Core.Components.Settings.Engine.Engine;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.nio.IntBuffer;

public class RendererConfigs
{

    public static OnConfigsGetted onConfigsGetted;

    public static void coreStart(Activity activity)
    {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // getGlEsVersion gives a string such as "3.1"; parseDouble throws NumberFormatException if
        // it is not numeric.
        double max = Double.parseDouble(configurationInfo.getGlEsVersion());

        System.out.println("Max supported OGL Version: " + max);

        // For example, 2.0 gives GL2, 3.0 gives GL3, and 3.1 or 3.2 give GL31.
        if (max <= 2)
        {
            Core.settingsController.engine.oglVersion = Engine.OGLVersion.GL2;
        }
        else if (max <= 3)
        {
            Core.settingsController.engine.oglVersion = Engine.OGLVersion.GL3;
        }
        else
        {
            Core.settingsController.engine.oglVersion = Engine.OGLVersion.GL31;
        }

        OGLES.migrateToOGL(Core.settingsController.engine.oglVersion);
    }

    public static void onSurfaceCreated()
    {
        // Called from OGLRenderer.onSurfaceCreated, so a GL context is current for the precision
        // query.
        calculatePrecision();

        if (onConfigsGetted != null)
        {
            onConfigsGetted.onLoaded();
        }
    }

    public static void calculatePrecision()
    {
        IntBuffer v1 = IntBuffer.allocate(2);
        IntBuffer v2 = IntBuffer.allocate(1);

        // Seeded with -999 so that, if the query writes nothing, the check below falls through to
        // mediump.
        v1.put(0, -999);
        v1.put(1, -999);
        v2.put(0, -999);

        OGLES.glGetShaderPrecisionFormat(GLES20.GL_VERTEX_SHADER, GLES20.GL_HIGH_FLOAT, v1, v2);

        int i = Mathf.stringToInt(String.valueOf(v2.get(0)));

        // v2 holds the precision in bits; 23 matches a full single-precision mantissa, so anything
        // less falls back to mediump.
        if (i >= 23)
        {
            Core.settingsController.engine.HIGH_PRECISION = "highp";
        }
        else
        {
            Core.settingsController.engine.HIGH_PRECISION = "mediump";
        }
    }
}
