/*
 * Sign-in screen that checks the username and password fields, posts them to the backend login
 * script and stores the returned session. tryLogin rejects empty input before doLogin sends the
 * request and shows a progress dialog. On success the token, username and user id go into the user
 * controller, the user is marked logged in, and the screen closes. On error the body is turned
 * into a dialog message. onResume closes the screen whenever a user is already logged in,
 * including after returning from Register, which logs in by itself.
 */
package com.valrerix.enginestable.Activities.Social.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Created at the end of onCreate; the click handlers that use it can only fire after onCreate
     * returns.
     */
    public PopupDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Each view is null-checked, so a layout without one of these buttons still loads and just
        // lacks that action.
        ImageView back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }

        ConstraintLayout goToRegister = findViewById(R.id.registerButton);
        if (goToRegister != null) {
            goToRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToRegister();
                }
            });
        }

        ConstraintLayout loginButton = findViewById(R.id.loginButton);
        if (loginButton != null) {
            // The Activity is captured here because inside the click listener this refers to the
            // listener.
            final Context context = this;
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryLogin(context);
                }
            });
        }

        // The dialog is used only to show messages, so its button callbacks do nothing.
        popupDialog = new PopupDialog(this, new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Reads both fields at click time. A missing field and an empty field give the same message,
     * so only two non-empty values reach doLogin.
     */
    private void tryLogin(Context context) {
        final TextInputEditText username = findViewById(R.id.username);
        final TextInputEditText password = findViewById(R.id.password);
        if (username != null && password != null && username.getText() != null && password.getText() != null) {

            if (!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {

                doLogin(username.getText().toString(), password.getText().toString(), context);
            } else {
                popupDialog.showError("Ops!", "Username or password couldn't be empty", "Got it");
            }
        } else {
            popupDialog.showError("Ops!", "Username or password couldn't be empty", "Got it");
        }
    }

    /**
     * The callbacks are registered before the request is sent; the progress dialog shown after
     * execute is dismissed by processFinish.
     */
    private void doLogin(final String username, final String password, final Context context) {

        PostAsync asyncTask = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                // The success body must carry token, username and userid. All three are stored
                // before setLogged, so the logged-in flag is set only after the session data is in
                // place.
                JSONObject jsonObject = Json.stringToObject(output);
                String token = Json.getValueFromObject(jsonObject, "token");
                String userName = Json.getValueFromObject(jsonObject, "username");
                String userID = Json.getValueFromObject(jsonObject, "userid");

                Core.settingsController.userController.setToken(token);
                Core.settingsController.userController.setUsername(userName);
                Core.settingsController.userController.setUserID(userID);
                Core.settingsController.userController.setLogged(true, context);

                popupDialog.dimiss();

                exit();
            }

            @Override
            public void processError(String output) {
                // The body is parsed here only when checkError does not return 1. Code 0x0005 gets
                // a fixed message, and any other code is shown together with the server's own
                // message.
                if (PostUtils.checkError(output, Login.this, popupDialog) != 1) {
                    JSONObject jsonObject = Json.stringToObject(output);
                    String error_code = Json.getValueFromObject(jsonObject, "error_code");
                    String error_message = Json.getValueFromObject(jsonObject, "error_message");

                    if (error_code.equals("0x0005")) {
                        popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                    } else {
                        popupDialog.showError("Sorry " + error_code, error_message, "Got it");
                    }
                }
            }
        });

        // Double-brace initialisation creates an anonymous HashMap subclass; it can read username
        // and password because both are final.
        Map<String, String> parameters = new HashMap<String, String>() {
            {
                put("username", username);
                put("password", password);
            }
        };

        // The endpoint is built from the server preferences out of a folder path and the script
        // name.
        PostParameters postParameters = new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/users/", "Login.php"), parameters, context);

        asyncTask.execute(postParameters);
        popupDialog.showProgress("Going on!", "Trying to sing in");
    }

    /**
     * The slide animation runs opposite to the one goToRegister uses, so leaving this screen looks
     * like going back.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Register is opened on top, so Login stays in the back stack and its onResume runs again when
     * Register closes.
     */
    private void goToRegister() {
        Intent intent = new Intent(this, Register.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back goes through exit so it uses the same animation as the back button.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen when the user is already logged in. This covers opening it while
        // signed in and returning from Register after that screen logged in.
        if (Core.settingsController.userController.isLogged()) {
            exit();
        }
    }
}
