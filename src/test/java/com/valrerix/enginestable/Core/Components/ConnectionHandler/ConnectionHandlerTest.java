/*
 * Runs engine frames by calling Core.onDrawFrame with a GL10 proxy on a landscape 1280x800 screen,
 * against a SignedInServer. openCommunityAs signs in a fresh account, switches to the Community
 * page and creates the surface. secondsOn reads the usage seconds the server stored for a screen,
 * and setNetwork switches shadow connectivity on or off. The tests check that ten seconds on
 * Community reach the profile, that seconds counted offline are held as a pending tick and sent on
 * reconnect, and that the no-connection title appears and disappears with the network.
 */
package com.valrerix.enginestable.Core.Components.ConnectionHandler;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The background tickers that run with every engine frame: usage ticks sent to the server while a
 * user is logged in, and the editor lock while the device has no connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConnectionHandlerTest {

    private static final int W = 1280, H = 800;
    /**
     * A GL10 whose every call does nothing, so the engine can draw without a GL context. String
     * queries return "" and all other calls return null.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    @Rule
    public final SignedInServer server = new SignedInServer();
    private EditorActivity activity;

    /** Engine frames in real time (the tickers count unscaled seconds) until the condition holds. */
    private void framesUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is wall-clock time, because the tickers measure real seconds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round draws one frame, advances the looper 40 ms and sleeps 40 ms of real time,
            // so simulated time and real time move roughly together.
            Core.onDrawFrame(W, H, gl, null, activity);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
        // Fails if the deadline passes before the condition holds.
        assertTrue(condition.getAsBoolean());
    }

    private static void setNetwork(Context context, boolean connected) {
        // Builds a Wi-Fi NetworkInfo in either the connected or the disconnected state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // When disconnected, the active network is set to null rather than to the disconnected
        // info.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected ? info : null);
    }

    /** Starts the app logged in as a new user of the server, on the Community page; returns the user id. */
    private String openCommunityAs(String name) throws Exception {
        Map<String, Object> account = server.account(name);
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        signIn(account, activity);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Community));
        // The surface must exist before framesUntil can draw frames.
        Core.onSurfaceCreated(gl, null, activity, W, H);
        return (String) account.get("userid");
    }

    /** The seconds the server counted for a screen of the user's profile (2 Community, 14 offline). */
    @SuppressWarnings("unchecked")
    private String secondsOn(String userId, String screen) {
        try {
            // Looks up the user's profile through the server's data and scans its usages list for
            // the entry whose screen matches.
            for (Map<String, Object> usage : (List<Map<String, Object>>) server.data().profile(form("user_id", userId)).get("usages")) {
                if (screen.equals(usage.get("screen"))) return (String) usage.get("seconds");
            }
            // A screen with no entry counts as "0", so tests can assert that nothing was sent.
            return "0";
        } catch (Exception e) {
            // Checked exceptions are wrapped, so this can be called from a BooleanSupplier lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void tenSecondsOnTheCommunityPageAreCountedOnTheUsersProfile() throws Exception {
        String ana = openCommunityAs("ana");
        // Waits up to 30 real seconds for the server to record exactly "10" seconds on screen "2".
        framesUntil(() -> "10".equals(secondsOn(ana, "2")), 30);
    }

    @Test
    public void ticksCountedOfflineAreSentWhenTheConnectionReturns() throws Exception {
        String bo = openCommunityAs("bo");
        // Both the activity's and the application's connectivity manager are switched, because the
        // code may query either context.
        setNetwork(activity, false);
        setNetwork(RuntimeEnvironment.getApplication(), false);
        // While offline, exactly one pending tick builds up and nothing reaches the server for
        // Community.
        framesUntil(() -> Core.settingsController.userController.offlinePendingTick == 1, 30);
        assertEquals("0", secondsOn(bo, "2"));

        setNetwork(activity, true);
        setNetwork(RuntimeEnvironment.getApplication(), true);
        // After reconnecting, the held seconds arrive under screen "14" rather than Community.
        framesUntil(() -> "10".equals(secondsOn(bo, "14")), 30);
        // The pending tick is cleared once it has been sent.
        framesUntil(() -> Core.settingsController.userController.offlinePendingTick == 0, 5);
    }

    @Test
    public void theEditorIsLockedWhileTheDeviceHasNoConnection() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Opens a project named "Offline" so that a world loads before the network is dropped.
        Core.swapProject("Offline");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        framesUntil(WorldController::isLoaded, 20);
        String title = activity.getString(R.string.no_connection_title);
        View screen = activity.getWindow().getDecorView();

        setNetwork(activity, false);
        setNetwork(RuntimeEnvironment.getApplication(), false);
        // withText searches the whole decor view for the no-connection title.
        framesUntil(() -> withText(screen, title) != null, 15);

        setNetwork(activity, true);
        setNetwork(RuntimeEnvironment.getApplication(), true);
        framesUntil(() -> withText(screen, title) == null, 15);
    }
}
