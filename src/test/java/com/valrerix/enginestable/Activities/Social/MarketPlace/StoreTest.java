package com.valrerix.enginestable.Activities.Social.MarketPlace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.MPPublishActivity;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.MPSearchViewer;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PackageViewer;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.StoreFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
        if (Core.settingsController != null) Core.settingsController.userController.logoff();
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

    private static final byte[] EMPTY_ZIP = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** A seller (adm MPSeller) with a token; the package is listed once its file arrived. */
    private Map<String, Object> seller() throws Exception {
        server.data().register(form("username", "seller", "password", "pw"));
        server.data().setAdm("seller", "MPSeller");
        return server.data().login(form("username", "seller", "password", "pw"));
    }

    private String publish(Map<String, Object> seller, String name) throws Exception {
        String packId = (String) server.data().publishPackage(form("name", name, "cost", "0", "categories", "(51),",
                "token", (String) seller.get("token"), "userid", (String) seller.get("userid"))).get("id");
        server.data().uploadPackageFile(form("id", packId), EMPTY_ZIP);
        return packId;
    }

    @Test
    public void theStoreSearchListsTheMatchingPackagesAndOpensTheChosenOne() throws Exception {
        Map<String, Object> seller = seller();
        publish(seller, "Racing kit");
        publish(seller, "Forest pack");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Marketplace));
        View store = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof StoreFragment) store = f.getView();
        ((EditText) store.findViewById(R.id.searchtext)).setText("racing");
        store.findViewById(R.id.gosearch).performClick();

        MPSearchViewer results = Robolectric.buildActivity(MPSearchViewer.class, started(editor, MPSearchViewer.class)).setup().get();
        GridView grid = results.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertTrue(withText(tile, "Racing kit") != null);
        tile.findViewById(R.id.iconforeground).performClick();
        started(results, PackageViewer.class);
        assertEquals("Racing kit", StoreCore.selectedPackage.getName());
    }

    @Test
    public void aSellerPublishesAPackageWithItsThumbnailAndImages() throws Exception {
        Map<String, Object> seller = seller();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) seller.get("token"));
        user.setUsername("seller");
        user.setUserID((String) seller.get("userid"));
        user.setLogged(true, editor);
        waitFor(() -> user.getAdm().contains("MPSeller"));
        File exported = new File(Core.settingsController.editor.getExportedPackagesDirectory(editor), "Cars.zip");
        Files.write(exported.toPath(), EMPTY_ZIP);

        MPPublishActivity publishing = Robolectric.buildActivity(MPPublishActivity.class).setup().get();
        ((EditText) publishing.findViewById(R.id.textedit_tittle)).setText("Cars");
        ((EditText) publishing.findViewById(R.id.textedit_tittle_pt)).setText("Carros");
        ((EditText) publishing.findViewById(R.id.textedit)).setText("Three cars");
        ((EditText) publishing.findViewById(R.id.textedit_pt)).setText("Tres carros");
        ((EditText) publishing.findViewById(R.id.textedit_price)).setText("15");
        ((RadioGroup) publishing.findViewById(R.id.packageGroup)).getChildAt(0).performClick();
        pick(publishing, R.id.addThumb, new byte[]{1, 2, 3});
        pick(publishing, R.id.addmedia, new byte[]{4, 5, 6, 7});
        LinearLayout categories = publishing.findViewById(R.id.categoriesContent);
        waitFor(() -> categories.getChildCount() > 0);
        ((CheckBox) categories.getChildAt(0)).setChecked(true);
        publishing.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Success, wait approval".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> found = (List<Map<String, Object>>) server.data().search(form("text", "cars")).get("packages");
        assertEquals(1, found.size());
        String id = (String) found.get(0).get("pack_id");
        assertEquals("15", found.get(0).get("price_magiccoins"));
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, server.data().packImage(form("packid", id, "imageid", "THUMB"))));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> images = (List<Map<String, Object>>) server.data().packImages(form("packid", id)).get("images");
        assertTrue(Arrays.equals(new byte[]{4, 5, 6, 7}, server.data().packImage(form("packid", id, "imageid", (String) images.get(0).get("image_id")))));
    }

    @Test
    public void thePublishFormClosesForUsersWhoAreNeitherSellersNorPlus() throws Exception {
        server.data().register(form("username", "buyer", "password", "pw"));
        Map<String, Object> buyer = server.data().login(form("username", "buyer", "password", "pw"));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = Core.settingsController.userController;
        user.setToken((String) buyer.get("token"));
        user.setUsername("buyer");
        user.setUserID((String) buyer.get("userid"));
        user.setLogged(true, editor);

        MPPublishActivity publishing = Robolectric.buildActivity(MPPublishActivity.class).setup().get();
        assertTrue(publishing.isFinishing());
        assertTrue(ShadowToast.showedToast("No permission to sell packages"));
    }

    /** Taps the picker button and answers with a gallery image of these bytes, as the gallery app would. */
    private static void pick(Activity activity, int button, byte[] image) {
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery/images/" + image.length);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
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
