package com.valrerix.enginestable.Activities.Social.MarketPlace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PackageViewer;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.StoreFragment;
import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private ProductServer server;

    @Before
    public void startServer() throws Exception {
        server = ProductServer.start(0);
        ServerPreferences.setServer(server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The next activity the given one starts of that class, skipping others (the permission screen). */
    private static Intent started(android.app.Activity from, Class<?> type) throws InterruptedException {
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

    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void thePackageListedOnTheHomeIsNotSoldWithoutEnoughCoins() throws Exception {
        server.data().register(form("username", "seller", "password", "pw"));
        server.data().setAdm("seller", "MPSeller");
        Map<String, Object> seller = server.data().login(form("username", "seller", "password", "pw"));
        String packId = (String) server.data().publishPackage(form("name", "Racing kit", "cost", "40", "categories", "(51),",
                "token", (String) seller.get("token"), "userid", (String) seller.get("userid"))).get("id");
        server.data().uploadPackageFile(form("id", packId), new byte[]{80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        server.data().register(form("username", "buyer", "password", "pw"));
        Map<String, Object> buyer = server.data().login(form("username", "buyer", "password", "pw"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.projectController.openProject("Shop", editor);
        UserController user = Core.settingsController.userController;
        user.setToken((String) buyer.get("token"));
        user.setUsername("buyer");
        user.setUserID((String) buyer.get("userid"));
        user.setLogged(true, editor);

        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Marketplace));
        View store = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof StoreFragment) store = f.getView();
        final View home = store;
        waitFor(() -> withText(home, "Racing kit") != null);
        ((View) withText(home, "Racing kit").getParent().getParent()).findViewById(R.id.iconforeground).performClick();
        Intent toViewer = started(editor, PackageViewer.class);

        PackageViewer viewer = Robolectric.buildActivity(PackageViewer.class, toViewer).setup().get();
        assertEquals("Racing kit", ((TextView) viewer.findViewById(R.id.tittle)).getText().toString());
        viewer.findViewById(R.id.buyButton).performClick();
        viewer.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Seems like you have not enough coins".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        assertEquals("0", server.data().packInfo(form("pack_id", packId, "token", (String) buyer.get("token"),
                "userid", (String) buyer.get("userid")), true).get("own"));
    }
}
