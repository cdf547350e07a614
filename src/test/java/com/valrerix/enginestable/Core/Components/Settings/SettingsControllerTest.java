package com.valrerix.enginestable.Core.Components.Settings;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    /**
     * The signed-in account is written to the app's preferences and read back at the next start,
     * which asks the server for the account's state again.
     */
    @Test
    public void theSignedInAccountIsSavedAndReadBackAtTheNextStart() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Map<String, Object> session = server.account("nina");

        // As the Login screen does once the server accepted the password.
        UserController user = signIn(session, activity);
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
    }
}
