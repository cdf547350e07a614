/*
 * A GLSurfaceView that requests an OpenGL ES 2 or 3 context according to Core's settings and
 * attaches an OGLRenderer with a fixed EGL config. It notifies Core when the surface goes away and
 * lets Input see key events before default dispatch.
 */
package com.valrerix.enginestable.Engines.Engine.Renders;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

public class OGLSurfaceView extends GLSurfaceView
{
    private OGLRenderer oglRenderer;

    public OGLSurfaceView(Context ctx)
    {
        super(ctx);
        // An unregistered oglVersion makes this throw IllegalArgumentException out of the
        // constructor.
        createContext();
    }

    public OGLSurfaceView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        createContext();
    }

    public void startRenderer(Context context, OGLRenderer renderer)
    {
        try
        {
            this.oglRenderer = renderer;
            // Runs again so the version in settings at this moment is used; the client version has
            // to be set before setRenderer.
            createContext();

            // Asks for 8 bits each of red, green, blue and alpha, a 24-bit depth buffer and no
            // stencil buffer.
            super.setEGLConfigChooser(8, 8, 8, 8, 24, 0);
            super.setRenderer(renderer);
        }
        catch (Exception e)
        {
            OnTheFlyCatcher.catchAndUpload(e, "OGLSurfaceView", context);
        }
        catch (Error e)
        {
            OnTheFlyCatcher.catchAndUpload(e, "OGLSurfaceView", context);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Core.surfaceDestroyed();
        super.surfaceDestroyed(holder);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // surfaceDestroyed also calls Core.surfaceDestroyed, so one teardown can reach it twice.
        Core.surfaceDestroyed();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try
        {
            // True means Input consumed the key; on false or an exception the event goes on to
            // default dispatch.
            if(Input.onKeyEvent(event))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.dispatchKeyEvent(event);
    }

    private void createContext()
    {
        switch (Core.settingsController.engine.oglVersion)
        {
            // GL3 and GL31 both request an ES 3 context.
            case GL3:
            case GL31:
                super.setEGLContextClientVersion(3);
                break;
            case GL2:
                super.setEGLContextClientVersion(2);
                break;
            default:
                throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
        }
    }
}
