package com.valrerix.enginestable.Core.Components.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The signed-in account is written to the app's preferences and read back at the next start,
     * which asks the server for the account's state again.
     */
    @Test
    public void theSignedInAccountIsSavedAndReadBackAtTheNextStart() throws Exception {
        ProductServer server = ProductServer.start(0);
        try {
            ServerPreferences.setServer(server.getAddress());
            EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
            Map<String, String> form = new HashMap<>();
            form.put("username", "nina");
            form.put("password", "pw");
            server.data().register(form);
            Map<String, Object> session = server.data().login(form);

            // As the Login screen does once the server accepted the password.
            UserController user = Core.settingsController.userController;
            user.setToken((String) session.get("token"));
            user.setUsername("nina");
            user.setUserID((String) session.get("userid"));
            user.setLogged(true, activity);
            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), 0);
            waitFor(() -> preferences.getString(activity.getPackageName() + ".us", "").contains("nina"));

            // The next start: the controller is read from the preferences.
            Core.settingsController.userController = new UserController();
            Core.settingsController.onStart(activity);
            UserController restored = Core.settingsController.userController;
            assertNotSame(user, restored);
            assertTrue(restored.isLogged());
            assertEquals("nina", restored.getUsername());
            assertEquals(session.get("userid"), restored.getPostToken(activity).get("userid"));

            // A signed-out account is saved too: the next start begins signed out.
            restored.logoff();
            waitFor(() -> !preferences.getString(activity.getPackageName() + ".us", "").contains("nina"));
            Core.settingsController.onStart(activity);
            assertFalse(Core.settingsController.userController.isLogged());
        } finally {
            server.stop();
        }
    }
}
