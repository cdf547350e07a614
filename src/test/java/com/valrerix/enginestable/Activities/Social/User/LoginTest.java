/*
 * Walks the account screens from the editor. A signed-out user asks to log in, which starts the
 * Login screen. That screen opens Register, and submitting a new account signs in and closes
 * Register. After logging off, a wrong password on the same Login screen brings up an "Invalid
 * credentials" dialog and stays signed out. The right password then signs in and closes Login.
 */
package com.valrerix.enginestable.Activities.Social.User;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void registeringSignsInAndAWrongPasswordIsRefused() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        final UserController user = Core.settingsController.userController;
        // Ensures the user is signed out, so requestLogin reports false and starts the Login
        // screen.
        user.logoff();

        assertFalse(user.requestLogin(editor));
        // Takes the first started intent as it comes, with no skipping, so the Login screen must
        // be the first activity started.
        Intent toLogin = shadowOf(editor).getNextStartedActivity();
        final Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        login.findViewById(R.id.registerButton).performClick();
        Register register = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.username)).setText("rita");
        ((EditText) register.findViewById(R.id.password)).setText("s3cret");
        ((EditText) register.findViewById(R.id.cpassword)).setText("s3cret");
        ((android.widget.CheckBox) register.findViewById(R.id.aggre)).setChecked(true);
        // On the Register screen this button submits the new account.
        register.findViewById(R.id.loginButton).performClick();
        waitFor(user::isLogged);
        assertEquals("rita", user.getUsername());
        // The userid placed in post parameters must be the one stored by the registration sign-in.
        assertEquals(user.getUserID(), user.getPostToken(register).get("userid"));
        assertTrue(register.isFinishing());

        // Signing off first means the isLogged check after the wrong password reflects the
        // refusal, not a session left from registering.
        user.logoff();
        ((EditText) login.findViewById(R.id.username)).setText("rita");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The latest dialog is cast directly, so any other kind of dialog appearing first would
        // throw instead of being waited past.
        waitFor(() -> "Invalid credentials".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        assertFalse(user.isLogged());

        ((EditText) login.findViewById(R.id.password)).setText("s3cret");
        // The same Login activity is reused with the right password; a successful sign-in must
        // also finish it.
        login.findViewById(R.id.loginButton).performClick();
        waitFor(user::isLogged);
        assertTrue(login.isFinishing());
    }
}
