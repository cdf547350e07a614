package com.valrerix.enginestable.Activities.Editor.BuildAPKActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderService;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * From the editor: the Build APK screen takes the app's package and names, and its request button
 * asks the server for a cloud build with them and starts the packaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildProjectActivityTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void requestingABuildReachesTheServerAndStartsTheBuilder() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", "builder");
        form.put("password", "pw");
        server.data().register(form);
        form.putAll((Map) server.data().login(form));
        for (int i = 0; i < 4; i++) server.data().rewardCoins(form);
        UserController user = Core.settingsController.userController;
        user.setToken(form.get("token"));
        user.setUserID(form.get("userid"));
        user.setLogged(true, RuntimeEnvironment.getApplication());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Buildable");
        ShadowLooper.idleMainLooper();
        BuildConfigs saved = new BuildConfigs();
        saved.worldZero = "Worlds/Main.world";
        BuildConfigs.save(saved, editor);

        BuildProjectActivity activity = Robolectric.buildActivity(BuildProjectActivity.class).setup().get();
        TextView basic = activity.findViewById(R.id.exportbasic);
        for (int i = 0; i < 500 && !basic.getText().toString().contains("In queue"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("Basic: 20 coins\nIn queue: 0, estimated time: 10 minutes", basic.getText().toString());
        type(activity, R.id.company, "Acme!");
        type(activity, R.id.appname, "Game");
        type(activity, R.id.launchername, "My Game");
        assertEquals("com.acme.game", BuildConfigs.load(activity).getPackageName());

        activity.findViewById(R.id.normalLayout).findViewById(R.id.buyButton).performClick();
        assertTrue(activity.isFinishing());

        Intent service = null;
        for (int i = 0; i < 500 && service == null; i++) {
            ShadowLooper.idleMainLooper();
            service = shadowOf(editor).getNextStartedService();
            if (service == null) Thread.sleep(10);
        }
        assertNotNull("BuilderService not started", service);
        assertEquals(BuilderService.class.getName(), service.getComponent().getClassName());
        assertEquals(BuilderService.ACTION_START_FOREGROUND_SERVICE, service.getAction());

        List<?> builds = (List<?>) server.data().buildList(form).get("builds");
        assertEquals(1, builds.size());
        Map<?, ?> build = (Map<?, ?>) builds.get(0);
        assertEquals("com.acme.game", build.get("packagename"));
        assertEquals("My Game", build.get("appname"));
        assertEquals("Buildable", build.get("local_project_name"));
        assertEquals(build.get("id"), Core.packageBuilder.pendingCompilation.id);
    }

    private static void type(BuildProjectActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
