/*
 * Renders OpenGL ES into a TextureView on a dedicated thread. The config spec, client version and
 * renderer are read when the surface texture becomes available, so they must be set before then.
 * The thread builds the EGL display, config, context and window surface, then calls
 * onSurfaceCreated once and loops: onSurfaceChanged whenever a resize was flagged, then
 * onDrawFrame and a buffer swap. Size changes reach the thread through volatile fields. Destroying
 * the surface stops the loop and waits for the thread, which tears down EGL before the
 * SurfaceTexture is released.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.TexturePanel;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws with OpenGL ES like a GLSurfaceView: once its surface texture is available, a
 * render thread makes an EGL context of the chosen version and configuration on it and calls the renderer
 * (created, changed, then a frame after another) until the surface goes away.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Bit sizes in the order red, green, blue, alpha, depth, stencil: by default 8-bit RGBA with a
     * 16-bit depth buffer and no stencil.
     */
    private int[] configSpec = {8, 8, 8, 8, 16, 0};
    /**
     * Passed as EGL_CONTEXT_CLIENT_VERSION; a value of 3 or more also changes the renderable type
     * requested from eglChooseConfig.
     */
    private int clientVersion = 2;
    private Renderer renderer;
    private RenderThread renderThread;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        configSpec = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Without a renderer, no thread starts, and setting one later has no effect until a new
        // surface texture becomes available.
        if (renderer == null) return;
        renderThread = new RenderThread(surface, width, height);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // This only flags the new size; the render thread calls onSurfaceChanged before its next
        // frame.
        if (renderThread != null) renderThread.resize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderThread != null) {
            renderThread.finish();
            try {
                // Joining makes sure EGL is torn down before the SurfaceTexture is released.
                renderThread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers further up can still see it.
                Thread.currentThread().interrupt();
            }
            renderThread = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    private class RenderThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private volatile int width, height;
        /**
         * Starts true so that onSurfaceChanged runs with the initial size before the first frame.
         */
        private volatile boolean sizeChanged = true;
        private volatile boolean running = true;

        RenderThread(SurfaceTexture surfaceTexture, int width, int height) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        void resize(int width, int height) {
            this.width = width;
            this.height = height;
            // The flag is written after the size, so a render loop that sees it also sees the new
            // width and height.
            sizeChanged = true;
        }

        void finish() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // On success, the EGL major and minor versions land in version[0] and version[1]; on
            // failure the thread ends and the renderer is never called.
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) return;
            int renderable = clientVersion >= 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, configSpec[0], EGL14.EGL_GREEN_SIZE, configSpec[1],
                    EGL14.EGL_BLUE_SIZE, configSpec[2], EGL14.EGL_ALPHA_SIZE, configSpec[3],
                    EGL14.EGL_DEPTH_SIZE, configSpec[4], EGL14.EGL_STENCIL_SIZE, configSpec[5],
                    EGL14.EGL_RENDERABLE_TYPE, renderable, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only one matching config is requested; a count of zero means none matched, and
            // nothing is drawn.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return;
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
            // If any step fails, whatever was created is destroyed and the display terminated,
            // without calling the renderer.
            if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null || surface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                if (surface != null && surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface);
                if (context != null && context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
                return;
            }
            try {
                // The renderer gets null for both the GL10 and the config arguments, so it can't
                // use them.
                renderer.onSurfaceCreated(null, null);
                while (running) {
                    if (sizeChanged) {
                        // The flag is cleared before the size is read, so a resize that arrives
                        // during onSurfaceChanged is handled on the next pass.
                        sizeChanged = false;
                        renderer.onSurfaceChanged(null, width, height);
                    }
                    renderer.onDrawFrame(null);
                    EGL14.eglSwapBuffers(display, surface);
                }
            } finally {
                // The finally block runs even if the renderer throws, unbinding the context before
                // destroying it and the surface.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
        }
    }
}
