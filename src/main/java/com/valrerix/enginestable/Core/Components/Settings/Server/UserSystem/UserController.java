package com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Social.User.Login;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in account: the token the server gave at login (sent with every authenticated request
 * through getPostToken), the user's name and id, and what the server says about the account (coins,
 * Plus, adm permissions, the sign-in uid). SettingsController keeps it as JSON in the preferences
 * (the @Expose fields) and restores it at start; save() asks the parent listener to write it.
 */
public class UserController {

    public static final String USERS_CONFIG = "backend/view/users/configs/";

    @Expose
    private boolean logged = false;
    @Expose
    private String token = "";
    @Expose
    private String username = "";
    @Expose
    private String userID = "";
    @Expose
    private String coins = "0";
    @Expose
    private boolean plus = false;
    @Expose
    private String adm = "";
    @Expose
    private String firebaseUID = "";
    @Expose
    public int offlinePendingTick = 0;

    public transient List<OnCoinsUpdate> onCoinsUpdateList = new CopyOnWriteArrayList<>();
    private transient UserControllerParentListener listener;
    private transient boolean refreshing = false;

    public UserController() {
    }

    public UserController(UserControllerParentListener listener) {
        this.listener = listener;
    }

    public void setListener(UserControllerParentListener listener) {
        this.listener = listener;
    }

    public void save() {
        if (listener != null) listener.Save();
    }

    public boolean isLogged() {
        return logged;
    }

    /**
     * Called by Login once token, name and id are set: saves the account and loads its coins, Plus
     * state and permissions from the server.
     */
    public void setLogged(boolean logged, Context context) {
        this.logged = logged;
        save();
        notifyUser();
        if (logged) getInfo(context);
    }

    /**
     * The authentication fields merged into every authenticated request; empty when logged out.
     */
    public Map<String, String> getPostToken(Context context) {
        Map<String, String> map = new HashMap<>();
        if (logged) {
            map.put("token", token);
            map.put("userid", userID);
        }
        return map;
    }

    /**
     * Returns the coin count known now and asks the server for the current account state. When
     * the answer changes anything, the onCoinsUpdateList listeners are told.
     */
    public String getInfo(Context context) {
        if (logged && context != null && !refreshing) {
            refreshing = true;
            new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String output) {
                    refreshing = false;
                    JSONObject object = Json.stringToObject(output);
                    if (object == null) return;
                    String newCoins = object.optString("coins", coins);
                    String newAdm = object.optString("adm", adm);
                    String newUid = object.optString("firebase_uid", firebaseUID);
                    boolean newPlus = !object.optString("premium", "").isEmpty();
                    boolean changed = !newCoins.equals(coins) || !newAdm.equals(adm) || newPlus != plus
                            || !newUid.equals(firebaseUID);
                    coins = newCoins;
                    adm = newAdm;
                    plus = newPlus;
                    firebaseUID = newUid;
                    if (changed) {
                        save();
                        notifyCoins();
                    }
                }

                @Override
                public void processError(String err) {
                    refreshing = false;
                    // The server no longer knows this token: the session is over.
                    if (Json.getValueFromObject(Json.stringToObject(err), "error_code").equals("0x0005")) {
                        logoff();
                    }
                }
            }).execute(new PostParameters(Core.settingsController.serverPreferences.getUrl(USERS_CONFIG, "get.php"),
                    getPostToken(context), context, true));
        }
        return coins;
    }

    /**
     * Reports a watched reward ad to the server, which credits the reward and answers the new
     * balance.
     */
    public void addRewardCoins(Context context) {
        if (!logged) return;
        new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                JSONObject object = Json.stringToObject(output);
                if (object != null && object.has("coins")) {
                    coins = object.optString("coins", coins);
                    save();
                    notifyCoins();
                }
            }

            @Override
            public void processError(String err) {
                System.out.println("ERROR: " + err);
            }
        }).execute(new PostParameters(Core.settingsController.serverPreferences.getUrl(USERS_CONFIG, "addRewardCoins.php"),
                getPostToken(context), context));
    }

    /**
     * Shows coins the server has been told about (a store purchase) before the next getInfo.
     */
    public void addCoinsLocalOnly(int quantity) {
        long current;
        try {
            current = Long.parseLong(coins.trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        coins = String.valueOf(current + quantity);
        save();
        notifyCoins();
    }

    /**
     * True when logged in; otherwise opens the login screen and returns false.
     */
    public boolean requestLogin(Context context) {
        if (logged) return true;
        openLoginScreen(context);
        return false;
    }

    public void openLoginScreen(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, Login.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Forgets the account on this device.
     */
    public void logoff() {
        logged = false;
        token = "";
        username = "";
        userID = "";
        coins = "0";
        plus = false;
        adm = "";
        firebaseUID = "";
        offlinePendingTick = 0;
        save();
        notifyCoins();
    }

    private void notifyCoins() {
        for (OnCoinsUpdate update : onCoinsUpdateList) {
            update.update(coins);
        }
        notifyUser();
    }

    private void notifyUser() {
        for (OnCoinsUpdate update : onCoinsUpdateList) {
            update.updateUser();
        }
    }

    public boolean isPlus() {
        return plus;
    }

    public String getAdm() {
        return adm;
    }

    public String getFirebaseUID() {
        return firebaseUID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
