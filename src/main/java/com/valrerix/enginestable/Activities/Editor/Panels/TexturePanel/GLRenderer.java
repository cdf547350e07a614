/*
 * Implements the texture view's renderer interface with empty surface-created, surface-changed and
 * draw-frame callbacks, so the surface it drives renders nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.TexturePanel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLTextureView.Renderer {
    public void onDrawFrame(GL10 unused) {}
    public void onSurfaceChanged(GL10 unused, int width, int height) {}
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {}
}
