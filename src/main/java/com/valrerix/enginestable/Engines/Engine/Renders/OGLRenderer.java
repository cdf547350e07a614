/*
 * Receives GLSurfaceView's render-thread callbacks and forwards each one to Core, along with the
 * surface size and EGL config it keeps. On creation it stores the config and runs RendererConfigs'
 * precision check. It then sets at most one TextureManager compression flag from the extension
 * string before calling Core. onSurfaceChanged updates the size that later frames pass on.
 */
package com.valrerix.enginestable.Engines.Engine.Renders;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OGLRenderer implements GLSurfaceView.Renderer
{

    private Context context;
    private int width, height;
    private EGLConfig eglConfig;
    public Type type;


    public enum Type
    {
        Normal,
        HPOPEditor
    }

    public OGLRenderer(Context context, Type type)
    {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        Core.onDrawFrame(width, height, gl, eglConfig, context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        eglConfig = config;
        RendererConfigs.onSurfaceCreated();

        String s = gl.glGetString(GL10.GL_EXTENSIONS);
        // Checks run in this order, so a driver listing both PVRTC and ATITC sets neither flag,
        // and one listing ATITC and S3TC sets only COMPRESSION_ATITC.
        if (s.contains("GL_IMG_texture_compression_pvrtc"))
        {
            // PVRTC is available; no compression flag is set for it
        }
        else if (s.contains("GL_AMD_compressed_ATC_texture") || s.contains("GL_ATI_texture_compression_atitc"))
        {
            TextureManager.COMPRESSION_ATITC = true;
        }
        else if (s.contains("GL_OES_texture_compression_S3TC") || s.contains("GL_EXT_texture_compression_s3tc"))
        {
            TextureManager.COMPRESSION_S3TC = true;
        }

        // GLSurfaceView calls onSurfaceChanged after this, so on the first creation width and
        // height are still 0 here.
        Core.onSurfaceCreated(gl, config, context, width, height);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        Core.onSurfaceChanged(width, height);

        this.width = width;
        this.height = height;
    }

    public static String getShaderOutput()
    {
        // Reading the error clears it, so a repeat call returns "" until another error occurs.
        int l = GLES20.glGetError();
        if (l != 0)
        {
            return GLU.gluErrorString(l);
        }
        return "";
    }
}
