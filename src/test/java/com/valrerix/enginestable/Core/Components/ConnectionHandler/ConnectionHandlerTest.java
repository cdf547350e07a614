package com.valrerix.enginestable.Core.Components.ConnectionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import server.ProductServer;

/**
 * The background tickers that run with every engine frame: usage ticks sent to the server while a
 * user is logged in, and the editor lock while the device has no connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConnectionHandlerTest {

    private static final int W = 1280, H = 800;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private ProductServer server;
    private EditorActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ProductServer.start(0);
        ServerPreferences.setServer(server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Engine frames in real time (the tickers count unscaled seconds) until the condition holds. */
    private void framesUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Core.onDrawFrame(W, H, gl, null, activity);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private static void setNetwork(Context context, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected ? info : null);
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the app logged in as a new user of the server, on the Community page; returns the user id. */
    private String openCommunityAs(String name) throws Exception {
        server.data().register(form("username", name, "password", "pw"));
        Map<String, Object> account = server.data().login(form("username", name, "password", "pw"));
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) account.get("token"));
        user.setUsername(name);
        user.setUserID((String) account.get("userid"));
        user.setLogged(true, activity);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        Core.onSurfaceCreated(gl, null, activity, W, H);
        return (String) account.get("userid");
    }

    /** The seconds the server counted for a screen of the user's profile (2 Community, 14 offline). */
    @SuppressWarnings("unchecked")
    private String secondsOn(String userId, String screen) {
        try {
            for (Map<String, Object> usage : (List<Map<String, Object>>) server.data().profile(form("user_id", userId)).get("usages")) {
                if (screen.equals(usage.get("screen"))) return (String) usage.get("seconds");
            }
            return "0";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tenSecondsOnTheCommunityPageAreCountedOnTheUsersProfile() throws Exception {
        String ana = openCommunityAs("ana");
        framesUntil(() -> "10".equals(secondsOn(ana, "2")), 30);
    }

    @Test
    public void ticksCountedOfflineAreSentWhenTheConnectionReturns() throws Exception {
        String bo = openCommunityAs("bo");
        setNetwork(activity, false);
        setNetwork(RuntimeEnvironment.getApplication(), false);
        framesUntil(() -> Core.settingsController.userController.offlinePendingTick == 1, 30);
        assertEquals("0", secondsOn(bo, "2"));

        setNetwork(activity, true);
        setNetwork(RuntimeEnvironment.getApplication(), true);
        framesUntil(() -> "10".equals(secondsOn(bo, "14")), 30);
        framesUntil(() -> Core.settingsController.userController.offlinePendingTick == 0, 5);
    }

    @Test
    public void theEditorIsLockedWhileTheDeviceHasNoConnection() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Offline");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        framesUntil(WorldController::isLoaded, 20);
        String title = activity.getString(R.string.a2_no_connection_title);
        View screen = activity.getWindow().getDecorView();

        setNetwork(activity, false);
        setNetwork(RuntimeEnvironment.getApplication(), false);
        framesUntil(() -> withText(screen, title) != null, 15);

        setNetwork(activity, true);
        setNetwork(RuntimeEnvironment.getApplication(), true);
        framesUntil(() -> withText(screen, title) == null, 15);
    }
}
