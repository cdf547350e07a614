package com.valrerix.enginestable.Activities.Social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ProductServer;
import server.ServerData;

/**
 * The replacement product server as the app's server around each test (a rule), signed out after it;
 * with the steps the tests of its users share: accounts signed in as the Login screen does, waits and taps.
 */
public class SignedInServer extends ExternalResource {

    private ProductServer server;

    @Override
    protected void before() throws Throwable {
        server = ProductServer.start(0);
        ServerPreferences.setServer(server.getAddress());
    }

    @Override
    protected void after() {
        if (Core.settingsController != null) Core.settingsController.userController.logoff();
        server.stop();
    }

    public ServerData data() {
        return server.data();
    }

    /** Registers the user with password "pw"; returns the server's login answer (token, username, userid). */
    public Map<String, Object> account(String name) throws Exception {
        data().register(form("username", name, "password", "pw"));
        return data().login(form("username", name, "password", "pw"));
    }

    /**
     * A free package published by a new seller, with the package's fields, holding Scripts/{script}.java
     * ("public class {script} {}"); returns its id.
     */
    public String freePackage(String seller, String script, String... fields) throws Exception {
        Map<String, Object> login = account(seller);
        data().setAdm(seller, "MPSeller");
        Map<String, String> publish = form(fields);
        publish.put("token", (String) login.get("token"));
        publish.put("userid", (String) login.get("userid"));
        publish.put("cost", "0");
        String packId = (String) data().publishPackage(publish).get("id");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Scripts/" + script + ".java"));
            out.write(("public class " + script + " {}").getBytes(StandardCharsets.UTF_8));
        }
        data().uploadPackageFile(form("id", packId), zip.toByteArray());
        return packId;
    }

    /** Signs the app in with that login answer, as the Login screen does. */
    public static UserController signIn(Map<String, Object> account, Context context) {
        UserController user = Core.settingsController.userController;
        user.setToken((String) account.get("token"));
        user.setUsername((String) account.get("username"));
        user.setUserID((String) account.get("userid"));
        user.setLogged(true, context);
        return user;
    }

    public static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The next activity the given one starts of that class, skipping others (the permission screen). */
    public static Intent started(Activity from, Class<?> type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the picker button and answers with a gallery image of these bytes, as the gallery app would. */
    public static void pick(Activity activity, int button, byte[] image) {
        activity.findViewById(button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery/images/" + image.length);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
