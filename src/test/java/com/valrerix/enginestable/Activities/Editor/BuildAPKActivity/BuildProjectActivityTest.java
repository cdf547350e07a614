package com.valrerix.enginestable.Activities.Editor.BuildAPKActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.EditorSession;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderService;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * From the editor: the Build APK screen takes the app's package and names, and its request button
 * asks the server for a cloud build with them and starts the packaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildProjectActivityTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    private final Map<String, String> form = new HashMap<>();
    private EditorActivity editor;

    /** The Build APK screen, opened from the editor for a user who earned that many reward coins, with the app's names typed. */
    private BuildProjectActivity open(int rewards) throws Exception {
        form.putAll((Map) server.account("builder"));
        for (int i = 0; i < rewards; i++) server.data().rewardCoins(form);
        SignedInServer.signIn((Map) form, RuntimeEnvironment.getApplication());

        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Buildable");
        ShadowLooper.idleMainLooper();
        BuildConfigs saved = new BuildConfigs();
        saved.worldZero = "Worlds/Main.world";
        BuildConfigs.save(saved, editor);

        BuildProjectActivity activity = Robolectric.buildActivity(BuildProjectActivity.class).setup().get();
        TextView basic = activity.findViewById(R.id.exportbasic);
        SignedInServer.waitFor(() -> basic.getText().toString().contains("In queue"));
        assertEquals("Basic: 20 coins\nIn queue: 0, estimated time: 10 minutes", basic.getText().toString());
        type(activity, R.id.company, "Acme!");
        type(activity, R.id.appname, "Game");
        type(activity, R.id.launchername, "My Game");
        assertEquals("com.acme.game", BuildConfigs.load(activity).getPackageName());
        return activity;
    }

    /** Two quick taps with coins for two builds: one request, one build, charged once. */
    @Test
    public void requestingABuildReachesTheServerAndStartsTheBuilder() throws Exception {
        BuildProjectActivity activity = open(8);
        tap(activity);
        tap(activity);
        // PostAsync requests run one after another: every request the taps sent has had its answer once this runs
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        assertTrue(answered.await(10, TimeUnit.SECONDS));

        Intent service = null;
        for (int i = 0; i < 500 && service == null; i++) {
            ShadowLooper.idleMainLooper();
            service = shadowOf(editor).getNextStartedService();
            if (service == null) Thread.sleep(10);
        }
        assertNotNull("BuilderService not started", service);
        assertTrue(activity.isFinishing());
        assertEquals(BuilderService.class.getName(), service.getComponent().getClassName());
        assertEquals(BuilderService.ACTION_START_FOREGROUND_SERVICE, service.getAction());

        List<?> builds = (List<?>) server.data().buildList(form).get("builds");
        assertEquals(1, builds.size());
        Map<?, ?> build = (Map<?, ?>) builds.get(0);
        assertEquals("com.acme.game", build.get("packagename"));
        assertEquals("My Game", build.get("appname"));
        assertEquals("Buildable", build.get("local_project_name"));
        assertEquals(build.get("id"), Core.packageBuilder.pendingCompilation.id);
        assertEquals("20", server.data().accountInfo(form).get("coins"));
    }

    /**
     * The server refuses an AAB to a user who is not Plus, and any build to one with too few coins: the screen says so and
     * stays, and its button takes the next tap.
     */
    @Test
    public void aRefusedRequestIsShownAndTheScreenStays() throws Exception {
        BuildProjectActivity activity = open(3);
        ((RadioButton) activity.findViewById(R.id.aab)).setChecked(true);
        refused(activity, "AAB and signed AAB builds are only for PLUS users");
        ((RadioButton) activity.findViewById(R.id.apk)).setChecked(true);
        refused(activity, "Seems like you have not enough coins");
        assertTrue(((List<?>) server.data().buildList(form).get("builds")).isEmpty());
        assertNull(shadowOf(editor).getNextStartedService());
    }

    /** A signed AAB, once picked, still shows its keystore fields when the screen opens again. */
    @Test
    public void aSavedSignedAabShowsItsKeystoreFields() throws Exception {
        ((RadioButton) open(0).findViewById(R.id.aabs)).setChecked(true);
        BuildProjectActivity again = Robolectric.buildActivity(BuildProjectActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.keystorelayout).getVisibility());
    }

    private static void refused(BuildProjectActivity activity, String message) throws Exception {
        tap(activity);
        SignedInServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && message.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        assertFalse(activity.isFinishing());
    }

    /** A finger's tap on the request button. */
    private static void tap(BuildProjectActivity activity) {
        View button = activity.findViewById(R.id.normalLayout).findViewById(R.id.buyButton);
        EditorSession.touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        EditorSession.touch(button, MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
    }

    private static void type(BuildProjectActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
