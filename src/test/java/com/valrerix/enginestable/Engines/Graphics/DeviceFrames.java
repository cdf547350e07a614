package com.valrerix.enginestable.Engines.Graphics;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * The editor started on a GL ES 3.2 device, with a project's world loaded and a renderer picked in
 * the renderer chooser; frames are driven as the GL thread drives them. Test classes using it
 * declare @Config(shadows = DeviceFrames.DeviceGLES20.class).
 */
public class DeviceFrames {

    /**
     * The limits a GL ES 3.2 device reports (the host's GLES shadow answers 0 to every query).
     */
    @Implements(GLES20.class)
    public static class DeviceGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glGetIntegerv(int name, int[] values, int offset) {
            values[offset] = name == GLES30.GL_MAX_DRAW_BUFFERS ? 8 : 1024;
        }
    }

    private static final int W = 640, H = 480;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    public final EditorActivity activity;

    /**
     * @param rendererButton R.id.advanced or R.id.lite of the renderer chooser
     */
    public DeviceFrames(String project, int rendererButton) {
        ConfigurationInfo gles32 = new ConfigurationInfo();
        gles32.reqGlEsVersion = 0x30002;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles32);
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject(project);
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        for (int i = 0; i < 400 && !WorldController.isLoaded(); i++) frames(1);
        assertTrue(WorldController.isLoaded());
        frames(3);
        // The renderer chooser shows over the editor until one is picked.
        activity.findViewById(rendererButton).performClick();
    }

    /**
     * Taps the Game panel's tab of the editor layout: the world's cameras render while it shows.
     */
    public void showGamePanel() {
        View tab = tab(activity.getWindow().getDecorView(), "Game");
        assertTrue(tab != null);
        tab.performClick();
        frames(3);
        assertTrue(GameView.staticCalls.isVisible());
    }

    private static View tab(View view, String title) {
        if (view.getId() == R.id.tittle && title.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tab(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            Core.onDrawFrame(W, H, gl, null, activity);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Queues the objects into the loaded world, as the editor adds them.
     */
    public static void add(GameObject... objects) {
        for (GameObject o : objects) {
            WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(o, null));
        }
    }
}
