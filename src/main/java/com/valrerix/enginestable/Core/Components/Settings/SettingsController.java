/*
 * Holds the app's settings objects and restores, replaces and saves the signed-in user's
 * UserController. onStart reads the user as JSON from private SharedPreferences keyed by the
 * package name and parses it with the shared Gson builder from Core.classExporter. It falls back
 * to a fresh controller when nothing usable or no logged-in user is found. Each controller it
 * installs gets a listener whose Save call serializes it on a background thread and writes it back
 * under the same key. It also lazily reads and caches the app's version name and code from the
 * PackageManager.
 */
package com.valrerix.enginestable.Core.Components.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Settings.Editor.Editor;
import com.valrerix.enginestable.Core.Components.Settings.Engine.Engine;
import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserControllerParentListener;
import com.valrerix.enginestable.Core.Core;

public class SettingsController {

    public Editor editor = new Editor();
    public Engine engine = new Engine();
    public ServerPreferences serverPreferences = new ServerPreferences();
    public UserController userController = new UserController();
    private String appVersion;
    private int appVersionCode;

    public SettingsController() {
        init();
    }

    public void onStart(Context context) {

        Context context1 = null;

        // The main activity's context is preferred over the argument; any exception or error while
        // fetching it leaves the passed context in use.
        try {
            context1 = Main.pageToMainListener.getActivity();
        } catch (Exception | Error e) {
            context1 = null;
        }

        if (context1 != null) {
            context = context1;
        }

        String pn = context.getPackageName();
        // The preferences file name and the key both come from the package name, so package p
        // gives file p and key p.us; saveUserController uses the same pair.
        String usStr = pn + ".us";
        SharedPreferences usSettings = context.getSharedPreferences(pn, Activity.MODE_PRIVATE);
        String usSavedInfo = usSettings.getString(usStr, "");

        if (usSavedInfo != null) {
            if (!usSavedInfo.isEmpty()) {
                //tem userController salvo
                try {
                    Gson editorParser = Core.classExporter.getBuilder();
                    userController = editorParser.fromJson(usSavedInfo, UserController.class);
                    // The save listener is attached again after parsing, so a restored controller
                    // can persist itself through Save.
                    userController.setListener(new UserControllerParentListener() {
                        @Override
                        public void Save() {
                            saveUserController();
                        }
                    });

                    userController.getInfo(context);

                } catch (Exception | Error e) {
                    userController = null;
                }
            }
        }

        // When nothing was saved, the field still holds the instance built at construction,
        // created with no listener argument, and it is kept only if isLogged reports true.
        if (userController == null) {
            newUserController(context);
        } else {
            if (!userController.isLogged()) newUserController(context);
        }

    }

    private void newUserController(Context context) {
        userController = new UserController(new UserControllerParentListener() {
            @Override
            public void Save() {
                saveUserController();
            }
        });
    }

    private void saveUserController() {
        // Serialization runs at minimum priority off the caller's thread, and the
        // SharedPreferences write is posted to the UI thread, where apply persists it
        // asynchronously. The activity comes from Main.pageToMainListener, not from any stored
        // context.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String pn = Main.pageToMainListener.getActivity().getPackageName();

                final String usStr = pn + ".us";

                Gson builder = Core.classExporter.getBuilder();

                final String string = builder.toJson(userController);

                Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences usSettings = Main.pageToMainListener.getActivity().getSharedPreferences(pn, Activity.MODE_PRIVATE);
                        usSettings.edit().putString(usStr, string).apply();
                    }
                });
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public void init() {
        engine.init();
    }


    public String getAppVersion() {
        // This never queries PackageManager; it returns whatever getAppVersion(Context) or
        // getAppVersionCode cached, which may be null.
        if (appVersion == null || appVersion.isEmpty()) {
            System.out.println("AppVersion is invalid and can't be refreshed");
        }
        return appVersion;
    }

    public String getAppVersion(Context context) {
        if (appVersion == null || appVersion.isEmpty()) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Concatenating with an empty string turns a null versionName into the text null,
                // which is non-empty and so is cached like a real value.
                appVersion = pInfo.versionName + "";
                appVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return appVersion;
    }

    public int getAppVersionCode(Context context) {
        // This also refetches while the code is still 0, so a cached name alone does not stop the
        // lookup.
        if (appVersion == null || appVersion.isEmpty() || appVersionCode == 0) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName + "";
                appVersionCode = pInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return appVersionCode;
    }
}
