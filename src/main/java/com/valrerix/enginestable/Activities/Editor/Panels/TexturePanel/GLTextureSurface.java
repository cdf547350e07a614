/*
 * A GLTextureView that, when given a renderer, asks for an EGL configuration and then installs the
 * renderer. Any exception or error thrown during that setup is passed to
 * OnTheFlyCatcher.catchAndUpload with the given context instead of propagating to the caller.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.TexturePanel;

import android.content.Context;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

public class GLTextureSurface extends GLTextureView {
    private GLTextureView.Renderer renderer;

    public GLTextureSurface(Context context) {
        super(context);
    }

    public void startRenderer(Context context, GLTextureView.Renderer renderer) {
        try{
            this.renderer = renderer;
            // Requests 8 bits each for red, green, blue and alpha, a 24-bit depth buffer and no
            // stencil buffer.
            super.setEGLConfigChooser(8, 8, 8, 8, 24, 0);
            super.setRenderer(renderer);
        }catch (Exception e) {
            OnTheFlyCatcher.catchAndUpload(e, "OGLSurfaceView", context);
        }catch (Error error) {
            OnTheFlyCatcher.catchAndUpload(error, "OGLSurfaceView", context);
        }
    }


    private void createContext() {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
                //Open GL 2.0
                super.setEGLContextClientVersion(2);
                break;
            case GL3:
            case GL31:
                //Open GL 3.0 and 3.1
                super.setEGLContextClientVersion(3);
                break;
            default:
                throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
        }


    }


}
