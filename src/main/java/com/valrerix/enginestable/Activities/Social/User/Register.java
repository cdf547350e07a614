/*
 * Registration screen that creates an account and then signs in with the same credentials. The
 * button only proceeds when the consent checkbox is ticked. tryRegister then needs all three
 * fields filled and both passwords equal. doRegister posts to the registration script, and on
 * success doLogin posts the same username and password to the login script. That login stores the
 * session exactly as Login does and closes the screen. Known error codes from either request
 * become specific dialog messages.
 */
package com.valrerix.enginestable.Activities.Social.User;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Device;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Register extends AppCompatActivity {

    public PopupDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The checkbox is read when the button is pressed, so ticking it any time before pressing
        // is enough.
        final CheckBox aggre = findViewById(R.id.aggre);
        TextView read = findViewById(R.id.read);
        // The text link opens the policy page through Device.openURL.
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device.openURL("https://studio.example/privacypolicy.html", Register.this);
            }
        });

        ImageView back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }

        // Despite its id, this button submits the registration.
        ConstraintLayout loginButton = findViewById(R.id.loginButton);
        if (loginButton != null) {
            final Context context = this;
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aggre.isChecked()) {
                        tryRegister(context);
                    } else {
                        // Both the message and the button text come from string resources, unlike
                        // the other dialogs here.
                        popupDialog.showError("Ops!", getResources().getString(R.string.activity_register_checkboxerror), getResources().getString(R.string.activity_editor_doit));
                    }

                }
            });
        }

        // The dialog only shows messages, so its button callbacks do nothing.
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
     * Checks run in order: all fields present, all non-empty, then the two passwords equal. For
     * example, password abc with confirmation abd shows the mismatch message and sends no request.
     */
    private void tryRegister(Context context) {
        final TextInputEditText username = findViewById(R.id.username);
        final TextInputEditText password = findViewById(R.id.password);
        final TextInputEditText cpassword = findViewById(R.id.cpassword);
        if (username != null && password != null && cpassword != null && username.getText() != null && password.getText() != null && cpassword.getText() != null) {

            if (!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty() && !cpassword.getText().toString().isEmpty()) {
                if (cpassword.getText().toString().equals(password.getText().toString())) {
                    doRegister(username.getText().toString(), password.getText().toString(), context);
                } else {
                    popupDialog.showError("Ops!", "Password doesn't match", "Got it");
                }
            } else {
                popupDialog.showError("Ops!", "Username or password couldn't be empty", "Got it");
            }
        } else {
            popupDialog.showError("Ops!", "Username or password couldn't be empty", "Got it");
        }

    }

    /**
     * The success body is parsed but none of its values are read; success alone triggers the
     * follow-up login with the same username and password.
     */
    private void doRegister(final String username, final String password, final Context context) {
        PostAsync asyncTask = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                Json.stringToObject(output);
                doLogin(username, password, context);
            }

            @Override
            public void processError(String output) {
                // The raw error body is printed to standard output before it is handled.
                System.out.println("ERROR: " + output);
                if (PostUtils.checkError(output, Register.this, popupDialog) != 1) {
                    JSONObject jsonObject = Json.stringToObject(output);
                    String error_code = Json.getValueFromObject(jsonObject, "error_code");
                    String error_message = Json.getValueFromObject(jsonObject, "error_message");

                    // The codes map to fixed messages, for example 0x0008 shows that the username
                    // is taken. Any code not listed is shown in the title with the server's own
                    // message.
                    if (error_code.equals("0x0005")) {
                        popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                    } else if (error_code.equals("0x0006")) {
                        popupDialog.showError("Ops!", "Username too big", "Got it");
                    } else if (error_code.equals("0x0007")) {
                        popupDialog.showError("Ops!", "Password too big", "Got it");
                    } else if (error_code.equals("0x0008")) {
                        popupDialog.showError("Ops!", "Username already taken", "Got it");
                    } else {
                        popupDialog.showError("Sorry " + error_code, error_message, "Got it");
                    }
                }
            }
        });

        // The same two parameter names are sent to both scripts, so the login that follows reuses
        // the username and password unchanged.
        Map<String, String> parameters = new HashMap<String, String>() {
            {
                put("username", username);
                put("password", password);
            }
        };

        PostParameters postParameters = new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/users/", "RegisterUser.php"), parameters, context);

        asyncTask.execute(postParameters);
        popupDialog.showProgress("Going on!", "Trying to register new user");
    }

    /**
     * Follows the same steps as Login's doLogin, but an unknown error code shows a generic message
     * instead of the server's text.
     */
    private void doLogin(final String username, final String password, final Context context) {
        PostAsync asyncTask = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                JSONObject jsonObject = Json.stringToObject(output);
                String token = Json.getValueFromObject(jsonObject, "token");
                String userName = Json.getValueFromObject(jsonObject, "username");
                String userID = Json.getValueFromObject(jsonObject, "userid");
                Core.settingsController.userController.setToken(token);
                Core.settingsController.userController.setUsername(userName);
                Core.settingsController.userController.setUserID(userID);
                // When this screen was opened from Login, Login's onResume then sees the logged-in
                // state and closes as well, so a new user lands back where sign-in began.
                Core.settingsController.userController.setLogged(true, context);


                // Dismisses the progress dialog left open by doRegister and replaced by this login
                // request.
                popupDialog.dimiss();

                exit();
            }

            @Override
            public void processError(String output) {
                System.out.println("ERROR: " + output);
                if (PostUtils.checkError(output, Register.this, popupDialog) != 1) {

                    JSONObject jsonObject = Json.stringToObject(output);
                    String error_code = Json.getValueFromObject(jsonObject, "error_code");

                    if (error_code.equals("0x0005")) {
                        popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                    } else {
                        popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                    }
                }
            }
        });

        Map<String, String> parameters = new HashMap<String, String>() {
            {
                put("username", username);
                put("password", password);
            }
        };

        PostParameters postParameters = new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/users/", "Login.php"), parameters, context);

        asyncTask.execute(postParameters);
        popupDialog.showProgress("Going on!", "Trying to sing in");
    }

    /**
     * Uses the same backward slide animation as Login's exit.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Goes back through the default handling, without the custom animation that exit applies.
     */
    private void goToLogin() {
        super.onBackPressed();
    }

    /**
     * Back is routed through exit so it uses the custom slide animation.
     */
    @Override
    public void onBackPressed() {
        exit();
    }
}
