/*
 * Runs marketplace flows against the test server rule. The seller and publish helpers create a
 * seller account and listed packages directly on the server. A search opens the chosen package, a
 * seller fills in the publish form and the stored thumbnail and image bytes are read back, a plain
 * account is turned away from publishing, and a buyer's purchase of a priced package from the home
 * list is refused. Each UI flow waits on the main looper through waitFor and follows started
 * intents with started.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    private static final byte[] EMPTY_ZIP = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** A seller (adm MPSeller) with a token; the package is listed once its file arrived. */
    private Map<String, Object> seller() throws Exception {
        // The role is set between register and login, so the returned token belongs to an account
        // that already has the seller role.
        server.data().register(form("username", "seller", "password", "pw"));
        server.data().setAdm("seller", "MPSeller");
        return server.data().login(form("username", "seller", "password", "pw"));
    }

    /**
     * Publishes with the given name and cost under category "(51),", then uploads the bytes above
     * as the package file and returns the server's id.
     */
    private String publish(Map<String, Object> seller, String name, String cost) throws Exception {
        String packId = (String) server.data().publishPackage(form("name", name, "cost", cost, "categories", "(51),",
                "token", (String) seller.get("token"), "userid", (String) seller.get("userid"))).get("id");
        server.data().uploadPackageFile(form("id", packId), EMPTY_ZIP);
        return packId;
    }

    @Test
    public void theStoreSearchListsTheMatchingPackagesAndOpensTheChosenOne() throws Exception {
        Map<String, Object> seller = seller();
        publish(seller, "Racing kit", "0");
        publish(seller, "Forest pack", "0");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Marketplace));
        View store = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof StoreFragment) store = f.getView();
        ((EditText) store.findViewById(R.id.searchtext)).setText("racing");
        store.findViewById(R.id.gosearch).performClick();

        // started skips intents for other classes, then the results activity is built from the
        // matching one.
        MPSearchViewer results = Robolectric.buildActivity(MPSearchViewer.class, started(editor, MPSearchViewer.class)).setup().get();
        GridView grid = results.findViewById(R.id.gridview);
        // The test waits for any rows and then requires exactly one, so the lowercase query
        // "racing" must match "Racing kit" and leave out "Forest pack".
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertTrue(withText(tile, "Racing kit") != null);
        // Tapping the tile's icon must start PackageViewer and leave the tapped package in
        // StoreCore.selectedPackage.
        tile.findViewById(R.id.iconforeground).performClick();
        started(results, PackageViewer.class);
        assertEquals("Racing kit", StoreCore.selectedPackage.getName());
    }

    @Test
    public void aSellerPublishesAPackageWithItsThumbnailAndImages() throws Exception {
        Map<String, Object> seller = seller();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        UserController user = signIn(seller, editor);
        // The sign-in alone is not relied on for the role; the test polls until the controller
        // reports MPSeller.
        waitFor(() -> user.getAdm().contains("MPSeller"));
        // The only file written to the exported packages directory, so it is the one the form can
        // offer when its first package option is tapped.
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
        // Category checkboxes arrive after the form opens, so the test waits for them before
        // ticking the first.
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
        // The image id "THUMB" returns the thumbnail, which must be the three bytes picked for
        // addThumb.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, server.data().packImage(form("packid", id, "imageid", "THUMB"))));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> images = (List<Map<String, Object>>) server.data().packImages(form("packid", id)).get("images");
        // The first entry of the package's image list must hold the four bytes picked for
        // addmedia.
        assertTrue(Arrays.equals(new byte[]{4, 5, 6, 7}, server.data().packImage(form("packid", id, "imageid", (String) images.get(0).get("image_id")))));
    }

    @Test
    public void thePublishFormClosesForUsersWhoAreNeitherSellersNorPlus() throws Exception {
        // A plain account: it is registered and logged in, but no role is set.
        Map<String, Object> buyer = server.account("buyer");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        signIn(buyer, editor);

        MPPublishActivity publishing = Robolectric.buildActivity(MPPublishActivity.class).setup().get();
        // The activity finishes during setup and shows the refusal as a toast.
        assertTrue(publishing.isFinishing());
        assertTrue(ShadowToast.showedToast("No permission to sell packages"));
    }

    @Test
    public void thePackageListedOnTheHomeIsNotSoldWithoutEnoughCoins() throws Exception {
        // The package costs 40 coins, and the buyer is a fresh account.
        String packId = publish(seller(), "Racing kit", "40");
        Map<String, Object> buyer = server.account("buyer");

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.projectController.openProject("Shop", editor);
        signIn(buyer, editor);

        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(EditorActivity.indexOf(Main.CurrentPage.Marketplace));
        View store = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (f instanceof StoreFragment) store = f.getView();
        // A final copy so the lambdas below can capture the store view.
        final View home = store;
        waitFor(() -> withText(home, "Racing kit") != null);
        ((View) withText(home, "Racing kit").getParent().getParent()).findViewById(R.id.iconforeground).performClick();
        Intent toViewer = started(editor, PackageViewer.class);

        PackageViewer viewer = Robolectric.buildActivity(PackageViewer.class, toViewer).setup().get();
        assertEquals("Racing kit", ((TextView) viewer.findViewById(R.id.tittle)).getText().toString());
        viewer.findViewById(R.id.buyButton).performClick();
        // Buying takes two taps: buy first, then confirm.
        viewer.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Seems like you have not enough coins".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        // After the refusal, the server must still report that the buyer does not own the package.
        assertEquals("0", server.data().packInfo(form("pack_id", packId, "token", (String) buyer.get("token"),
                "userid", (String) buyer.get("userid")), true).get("own"));
    }
}
