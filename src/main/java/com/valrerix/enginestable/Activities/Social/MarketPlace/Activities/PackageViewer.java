/*
 * Shows the package stored in StoreCore.selectedPackage: its title, description, uploader, price
 * with any promotion, a thumbnail and an image pager, plus a buying panel that expands so the user
 * can pick a project and confirm. onCreate builds the top bar and snackbar, then createView wires
 * every view. If the package has no cached image list, downloadImageList posts a request whose
 * response goes through createList into setList, which fills the pager. openConfirm and
 * closeConfirm animate the panel open and shut and switch which price section is visible, while
 * the buyType field records which purchase the confirm button sends to StoreCore.buyPackage. The
 * static setBuyEmbedComponent runs a similar price and purchase flow on a view owned by another
 * screen.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.SimpleImageGlideFragment;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.EmbedBuyComponentListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.Image;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.PackageDownloadListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.Social.User.Listeners;
import com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar;
import com.valrerix.enginestable.Activities.Utils.UserProfile.UserProfile;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.CSnackbar;
import com.valrerix.enginestable.Activities.UtilsClasses.InterfaceAnimations;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads its package from the static StoreCore.selectedPackage rather than from intent extras, so
 * that field must be set before this activity starts; exit clears it again.
 */
public class PackageViewer extends AppCompatActivity {

    /**
     * Fills an embedded buy widget in view for storePackage, or for plus users starts the purchase
     * at once. It logs which argument was null and returns if the package, context or view is
     * missing. The listener is null-checked everywhere, so callers may omit it; popupDialog is
     * passed straight on to StoreCore.buyPackage.
     */
    public static void setBuyEmbedComponent(View view, Context context,
                                            StorePackage storePackage,
                                            EmbedBuyComponentListener embedBuyComponentListener,
                                            PopupDialog popupDialog) {
        if (storePackage == null || context == null || view == null) {
            System.out.println("Failed on setBuyEmbedComponent: null: " + (storePackage == null) + "" + (context == null) + ""+
                    (view == null));
            return;
        }

        // Plus users never see the widget filled in: the single-usage purchase into the loaded
        // project begins immediately, with no click, and the view is left as it was.
        if(Core.settingsController.userController.isPlus()) {

            String projectName = ProjectController.getLoadedProjectName();
            if (projectName != null && !projectName.isEmpty()) {
                // requestClose is called before buyPackage, so the embedding screen closes before
                // the download starts and reports back through onDownloadPackage.
                if(embedBuyComponentListener != null)
                embedBuyComponentListener.requestClose();

                StoreCore.buyPackage(projectName, storePackage.id, popupDialog, StoreCore.BuyType.SingleUsage,
                        context, new PackageDownloadListener() {
                            // Only success is forwarded, handing the unpacked package to the
                            // embedding listener; errors and progress are ignored here.
                            @Override
                            public void onSuccess(PackageUnzip packageUnzip) {
                                if (embedBuyComponentListener != null) {
                                    embedBuyComponentListener.onDownloadPackage(packageUnzip);
                                }
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        }, true);

                return;
            }else{
                // With no loaded project the plus path only logs and returns, so nothing is bought
                // and the widget stays unfilled.
                System.out.println("Failed on setBuyEmbedComponent: null: "+"project name");
                return;
            }
        }

        TextView price = view.findViewById(R.id.price);
        TextView pricePromotion = view.findViewById(R.id.pricePromotion);
        LinearLayout promotionLayout = view.findViewById(R.id.promotionLayout);
        TextView promotionPercentage = view.findViewById(R.id.promotionPercentage);
        LinearLayout singleUsageLayout = view.findViewById(R.id.singleUsageLayout);
        LinearLayout accessUsageLayout = view.findViewById(R.id.accessUsageLayout);
        LinearLayout importLayout = view.findViewById(R.id.importLayout);
        // The embedded widget never offers the import row; only the priced buy path is shown.
        importLayout.setVisibility(View.GONE);

        int promotion = storePackage.getIntPromotion();
        int costProduct = storePackage.getCost();

        if (promotion > 0) {
            promotionLayout.setVisibility(View.VISIBLE);

            promotionPercentage.setText(promotion + "% OFF");

            // The cast truncates toward zero, so with cost 200 and promotion 25 the result is 200
            // - 50 = 150, and with cost 99 and promotion 15 it is 99 - 14.85 = 84.15, shown as 84.
            int costPromotion = (int) (storePackage.getCost() - (storePackage.getCost() * ((float) promotion / 100)));

            price.setText("" + storePackage.getCost());
            // The strike-through is OR'd into the existing flags, so the else branch must clear it
            // again when the same view was earlier filled for a promoted package.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            pricePromotion.setText(costPromotion + "");
        } else {
            promotionLayout.setVisibility(View.GONE);

            price.setText(costProduct + "");
            price.setPaintFlags(price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            pricePromotion.setText("");

            price.setPaintFlags(price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        }


        // The access-usage section is made visible for every non-plus package, whether or not it
        // has an access price.
        accessUsageLayout.setVisibility(View.VISIBLE);

        LinearLayout buyButton = view.findViewById(R.id.buyButton);
        LinearLayout importButtonLayout = view.findViewById(R.id.importButtonLayout);
        LinearLayout buyButtonPlusUsage = view.findViewById(R.id.buyButtonPlusUsage);
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Continues only when requestLogin returns true; if no project is loaded the click
                // then does nothing at all.
                if(Core.settingsController.userController.requestLogin(context)){
                        String projectName = ProjectController.getLoadedProjectName();
                        if (projectName != null && !projectName.isEmpty()) {
                            if(embedBuyComponentListener != null)
                            embedBuyComponentListener.requestClose();

                            StoreCore.buyPackage(projectName, storePackage.id, popupDialog, StoreCore.BuyType.SingleUsage,
                                    context, new PackageDownloadListener() {
                                        @Override
                                        public void onSuccess(PackageUnzip packageUnzip) {
                                            if (embedBuyComponentListener != null) {
                                                embedBuyComponentListener.onDownloadPackage(packageUnzip);
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }

                                        @Override
                                        public void onProgress(int progress) {

                                        }
                                    }, true);
                        }
                }
            }
        });
        // This button does not buy; it sends the user to PlusActivity.
        buyButtonPlusUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                context.startActivity(new Intent(context, PlusActivity.class));
            }
        });
    }

    /**
     * Built in onCreate and released in onDestroy.
     */
    public StoreUserTopBar userTopBar;

    public SmartTabLayout slideTabs;
    public ViewPager slide;
    public Activity activity;

    public CSnackbar snackbar;

    /**
     * Set by each buy or import click listener just before openConfirm and read by the confirm
     * button, so the purchase type matches the button that opened the panel. It defaults to
     * SingleUsage, and import also uses SingleUsage.
     */
    private StoreCore.BuyType buyType = StoreCore.BuyType.SingleUsage;

    /**
     * Created in createView and used for progress and error messages; it stays null when onCreate
     * exits early, which is why onDestroy checks it.
     */
    public PopupDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_viewer);

        // Kept in a field so the Listeners implementation below can hand this activity to
        // StoreUserTopBar.
        activity = this;

        userTopBar = new StoreUserTopBar(activity,
                findViewById(R.id.usertopbar),
                Core.settingsController.userController,
                findViewById(R.id.userbar),
                new Listeners() {
                    @Override
                    public Activity getActivity() {
                        return activity;
                    }
                });
        snackbar = new CSnackbar(findViewById(R.id.snackbar), this);

        // Without a selected package nothing is built: a toast is shown and exit finishes the
        // activity.
        if (StoreCore.selectedPackage != null) {
            createView();
        } else {
            Toast.makeText(this, "Invalid package", Toast.LENGTH_SHORT).show();
            exit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each helper is null-checked because createView, which creates popupDialog, may never have
     * run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (snackbar != null) snackbar.destroy();
        if (slideTabs != null) {
            slideTabs.destroyDrawingCache();
            slideTabs = null;
        }
        if (slide != null) {
            slide.destroyDrawingCache();
        }
        slide = null;

        if(userTopBar != null){
            userTopBar.destroy();
        }

        userTopBar = null;

        if(popupDialog != null){
            popupDialog.destroy();
        }

        popupDialog = null;

    }

    /**
     * Fills every view from StoreCore.selectedPackage and attaches all click handlers. It must run
     * only after onCreate has confirmed that the package is non-null.
     */
    private void createView() {
        ((TextView) findViewById(R.id.tittleTopbar)).setText(StoreCore.selectedPackage.getName());

        // Back
        findViewById(R.id.backTopbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Created before any step below that can show a dialog, such as openConfirm errors and the
        // progress popup in downloadImageList; its ok and cancel callbacks do nothing.
        popupDialog = new PopupDialog(this, new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });

        final ScrollView scrollView = findViewById(R.id.scrollview);
        ((TextView) findViewById(R.id.tittle)).setText(StoreCore.selectedPackage.getName());

        ((TextView) findViewById(R.id.desc)).setText(StoreCore.selectedPackage.getDescription());
        TextView user = ((TextView) findViewById(R.id.user));
        user.setText(StoreCore.selectedPackage.getSent_by_username());
        // Tapping the uploader name opens that user's profile by id, with this activity as host.
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PackageViewer.this;
                UserProfile.show(StoreCore.selectedPackage.getSent_by_user_id(), activity);
            }
        });

        final TextView price = findViewById(R.id.price);
        final TextView pricePromotion = findViewById(R.id.pricePromotion);
        final ImageView packageIcon = findViewById(R.id.packageIcon);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.package_failedload);

        // The thumbnail is requested under the "THUMB" key, the same key setList uses for the
        // first pager page; on a load error the options show the package_failedload drawable.
        ImageUtils.setFromFile(packageIcon, Core.settingsController.serverPreferences.getPackageImage(StoreCore.selectedPackage.id, "THUMB"), this, options, DiskCacheStrategy.ALL);


        final LinearLayout promotionLayout = findViewById(R.id.promotionLayout);
        final TextView promotionPercentage = findViewById(R.id.promotionPercentage);
        final LinearLayout singleUsageLayout = findViewById(R.id.singleUsageLayout);
        final LinearLayout accessUsageLayout = findViewById(R.id.accessUsageLayout);
        final LinearLayout importLayout = findViewById(R.id.importLayout);

        // Plus users see only the import section; everyone else sees the price sections and never
        // the import section.
        if(Core.settingsController.userController.isPlus()) {
            singleUsageLayout.setVisibility(View.GONE);
            accessUsageLayout.setVisibility(View.GONE);
            importLayout.setVisibility(View.VISIBLE);
        }else {
            importLayout.setVisibility(View.GONE);
            int promotion;
            if (Core.settingsController.userController.isPlus()) {
                promotion = (int) ((StoreCore.selectedPackage.getIntPromotion()) * 0.5f) + 50; // half the package promotion plus 50%
            } else {
                promotion = StoreCore.selectedPackage.getIntPromotion();
            }
            int promotionAccessUsage = StoreCore.selectedPackage.getIntAccessUsagePromotion();

            final int costProduct = StoreCore.selectedPackage.getCost();
            final int costAccessUsage;

            if (StoreCore.selectedPackage.getCostAccessUage() > 0) {
                costAccessUsage = StoreCore.selectedPackage.getCostAccessUage();
            }

            // Same truncating formula as setBuyEmbedComponent: cost 50 with a 10 percent promotion
            // shows 50 struck through and 45 beside it.
            if (promotion > 0) {
                promotionLayout.setVisibility(View.VISIBLE);

                promotionPercentage.setText(promotion + "% OFF");

                int costPromotion = (int) (StoreCore.selectedPackage.getCost() - (StoreCore.selectedPackage.getCost() * ((float) promotion / 100)));

                price.setText("" + StoreCore.selectedPackage.getCost());
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                pricePromotion.setText(costPromotion + "");
            } else {
                promotionLayout.setVisibility(View.GONE);

                price.setText(costProduct + "");
                price.setPaintFlags(price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                pricePromotion.setText("");

                price.setPaintFlags(price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            }

            // Both price sections stay visible until openConfirm narrows the view to the one the
            // user picked.
            accessUsageLayout.setVisibility(View.VISIBLE);
        }

        final LinearLayout buyingLayout = findViewById(R.id.buyingLayout);
        final LinearLayout buyButton = findViewById(R.id.buyButton);
        final LinearLayout buyPlusUsage = findViewById(R.id.buyButtonPlusUsage);
        final LinearLayout buyActionLayout = findViewById(R.id.importButtonLayout);

        // Captures the activity for the anonymous listeners below, which need it as both context
        // and PackageViewer.
        final PackageViewer context = this;

        // Each of the three listeners sets buyType and then calls openConfirm with a type code: 0
        // shows single usage, 1 access usage and 2 import.
        final View.OnClickListener buyOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = StoreCore.BuyType.SingleUsage;
                openConfirm(buyButton, buyPlusUsage, buyActionLayout, singleUsageLayout, accessUsageLayout, importLayout, scrollView, buyingLayout, 0, context);
            }
        };

        View.OnClickListener buyOnClickAccessUsage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = StoreCore.BuyType.AcessUsage;
                openConfirm(buyButton, buyPlusUsage, buyActionLayout, singleUsageLayout, accessUsageLayout, importLayout, scrollView, buyingLayout, 1, context);
            }
        };

        final View.OnClickListener importOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = StoreCore.BuyType.SingleUsage;
                openConfirm(buyButton, buyPlusUsage, buyActionLayout, singleUsageLayout, accessUsageLayout, importLayout, scrollView, buyingLayout, 2, context);
            }
        };

        // Plus users open the panel in import mode from the import layout; other users get the buy
        // button and a button that opens PlusActivity.
        if(Core.settingsController.userController.isPlus()) {
            buyButton.setVisibility(View.GONE);
            buyActionLayout.setOnClickListener(importOnClick);
        }else {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(buyOnClick);
            View.OnClickListener plusBuyUsage = v -> {
                context.startActivity(new Intent(context, PlusActivity.class));
            };
            buyPlusUsage.setOnClickListener(plusBuyUsage);
        }
        // The buying panel starts collapsed to 0 dp using the same animation settings that
        // openConfirm later uses to grow it to 154 dp.
        final ViewGroup.LayoutParams layoutParams = buyingLayout.getLayoutParams();
        final InterfaceAnimations animations = new InterfaceAnimations(100, InterfaceAnimations.Interpolator.AccelerateDecelerate);
        animations.scaleHeight(buyingLayout, layoutParams.height, Mathf.dpToPx(0, this), scrollView);

        // Filled here so that getSelectedProjectName can later map the spinner index back to a
        // project name.
        final PowerSpinnerView spinnerView = findViewById(R.id.projectdropdown);
        createSpinnerProject(spinnerView, this);

        final View cancelButton = findViewById(R.id.cancelButton);
        // Shared by the cancel button and by confirm after a purchase; plus status is read at
        // click time, so closeConfirm restores the sections that fit the current user.
        final View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeConfirm(buyButton, buyPlusUsage, buyActionLayout, singleUsageLayout, accessUsageLayout, importLayout, scrollView, buyingLayout, context, Core.settingsController.userController.isPlus());
            }
        };
        cancelButton.setOnClickListener(closeClickListener);

        final View confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buys into the project chosen in the spinner using the recorded buyType, passes
                // no download listener, then collapses the panel. An empty name, which
                // getSelectedProjectName returns whenever no project is found, shows an error
                // instead of buying.
                if (Core.settingsController.userController.requestLogin(context)) {
                    String name = null;
                    name = getSelectedProjectName(spinnerView, context);

                    if (name != null && !name.isEmpty()) {
                        StoreCore.buyPackage(name, StoreCore.selectedPackage.id, popupDialog, buyType, PackageViewer.this, null, false);
                        closeClickListener.onClick(null);
                    } else {
                        popupDialog.showError("Oops!", "Please leave this page and open again :(", "Got it");
                    }
                }

            }
        });

        slide = findViewById(R.id.imagesPager);
        slideTabs = findViewById(R.id.imagestab);

        // A cached imageList is reused straight away; otherwise the list is fetched, and setList
        // runs only once the response arrives.
        if (StoreCore.selectedPackage.imageList == null) downloadImageList(this);
        else setList();
    }

    /**
     * Opens the buying panel for the chosen type if the app version is high enough and at least
     * one project exists; otherwise it shows one error dialog and leaves the panel closed.
     */
    private void openConfirm(View buyButton, View buyPlusUsage, View buyActionLayout, View singleUsageLayout, View accessUsageLayout, View importLayout, ScrollView scrollView, View linearLayout, int type, final Context context) {
        boolean canBuy = true;

        try {
            float reqVersion;
            boolean currentVersion;
            // A minimalVersion of "0" skips the check. Otherwise both versions are compared as
            // floats, so a required 2.0 against app version 1.5 blocks the purchase. Any exception
            // during the check is caught and leaves canBuy at true.
            if (!StoreCore.selectedPackage.minimalVersion.equals("0")) {
                reqVersion = Mathf.stringToFloat(StoreCore.selectedPackage.minimalVersion);
                currentVersion = Mathf.stringToFloat(Core.settingsController.getAppVersion(context), 1.0f) >= reqVersion;
                if (currentVersion) canBuy = true;
                else canBuy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (canBuy) {

            List<String> projectList = ProjectController.getProjectList(context);
            // The panel needs at least one project to offer in the spinner, so an empty or null
            // list produces an error instead.
            if (projectList != null && projectList.size() > 0) {
                final ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                final InterfaceAnimations animations = new InterfaceAnimations(100, InterfaceAnimations.Interpolator.AccelerateDecelerate);
                // Grows the panel from its current height to 154 dp, passing scrollView so the
                // animation can scroll along with it.
                animations.scaleHeight(linearLayout, layoutParams.height, Mathf.dpToPx(154, this), scrollView);

                if (type == 0) {
                    singleUsageLayout.setVisibility(View.VISIBLE);
                    accessUsageLayout.setVisibility(View.GONE);
                } else if (type == 1) {
                    singleUsageLayout.setVisibility(View.GONE);
                    accessUsageLayout.setVisibility(View.VISIBLE);
                } else if (type == 2){
                    singleUsageLayout.setVisibility(View.GONE);
                    accessUsageLayout.setVisibility(View.GONE);
                    importLayout.setVisibility(View.VISIBLE);
                    // In import mode the import button hides while the panel is open. closeConfirm
                    // shows it again for plus users.
                    buyActionLayout.setVisibility(View.GONE);
                }
            } else {
                popupDialog.showError("Ops!", "Please create a project before trying to buy a package", "Got it");
            }
        } else {
            popupDialog.showError("Ops!", "Please update your app to download this package", "Got it");
        }
    }

    /**
     * Collapses the panel to 0 dp and restores the sections createView showed for this user type.
     * Landscape uses the variant without the scroll view, while portrait passes the scroll view
     * and -1.0f. Orientation is read from the static Screen.orientation, not from the current
     * Configuration.
     */
    private void closeConfirm(View buyButton, View buyPlusUsage, View buyActionLayout, View singleUsageLayout, View accessUsageLayout, View importLayout, ScrollView scrollView, View linearLayout, Context context, boolean plus) {
        final ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        final InterfaceAnimations animations = new InterfaceAnimations(100, InterfaceAnimations.Interpolator.AccelerateDecelerate);
        if (Screen.orientation == Screen.Orientation.Landscape) {
            animations.scaleHeight(linearLayout, layoutParams.height, Mathf.dpToPx(0, this));
        } else {
            animations.scaleHeight(linearLayout, layoutParams.height, Mathf.dpToPx(0, this), scrollView, -1.0f);
        }

        if(plus){
            singleUsageLayout.setVisibility(View.GONE);
            accessUsageLayout.setVisibility(View.GONE);
            importLayout.setVisibility(View.VISIBLE);
            buyActionLayout.setVisibility(View.VISIBLE);
        }else{
            singleUsageLayout.setVisibility(View.VISIBLE);
            accessUsageLayout.setVisibility(View.VISIBLE);
            importLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one spinner item per project name and preselects the loaded project, or index 0 when
     * none matches. For projects [a, b, c] with b loaded, index 1 is selected. With duplicate
     * names the last match wins, because the loop keeps overwriting selectedindex. A null or empty
     * list leaves the spinner untouched.
     */
    private void createSpinnerProject(PowerSpinnerView spinnerView, Context context) {
        if (spinnerView != null) {
            List<IconSpinnerItem> items = new ArrayList<>();
            List<String> list = ProjectController.getProjectList(context);
            if (list != null && list.size() > 0) {
                int index = 0;
                int selectedindex = 0;
                for (String s : list) {
                    if (s != null && !s.isEmpty() && ProjectController.getLoadedProjectName() != null && !ProjectController.getLoadedProjectName().isEmpty() && s.equals(ProjectController.getLoadedProjectName())) {
                        selectedindex = index;
                    }

                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(s, ContextCompat.getDrawable(this, R.drawable.mp_projectdropdown_single));
                    items.add(iconSpinnerItem);

                    index++;
                }
                spinnerView.setSpinnerAdapter(new IconSpinnerAdapter(spinnerView));
                spinnerView.setItems(items);
                spinnerView.selectItemByIndex(selectedindex);
                // Ties the spinner to this activity's lifecycle.
                spinnerView.setLifecycleOwner(this);
            }
        }
    }

    /**
     * Fetches the project list again and indexes it by the spinner's selection, so it relies on
     * that list being in the same order as when createSpinnerProject ran. It returns "" when the
     * spinner is null, the index is out of range, or get throws, for example on a negative index.
     */
    private String getSelectedProjectName(PowerSpinnerView spinnerView, Context context) {
        if (spinnerView != null) {
            List<String> list = ProjectController.getProjectList(context);
            if (list != null && list.size() > spinnerView.getSelectedIndex()) {
                try {
                    return list.get(spinnerView.getSelectedIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Posts the package id and the user's token entries to the package image list endpoint. A
     * successful response has its "images" array passed to createList; an error shows a dialog
     * unless PostUtils.checkError returns 1.
     */
    private void downloadImageList(Context context) {
        if (StoreCore.selectedPackage == null) {
            exit();
            return;
        }
        PostInterface postInterface = new PostInterface() {
            @Override
            public void processFinish(String response) {
                System.out.println(response);
                JSONObject jsonObject = Json.stringToObject(response);
                JSONArray jsonArray = Json.getArray(jsonObject, "images");

                createList(jsonArray);
            }

            @Override
            public void processError(String response) {
                System.out.println("ERROR: " + response);
                if (PostUtils.checkError(response, PackageViewer.this, popupDialog) != 1) {
                    JSONObject jsonObject = Json.stringToObject(response);
                    String error = Json.getValueFromObject(jsonObject, "error_code");
                    // Only the error code "0x0005" gets its own message; any other code gets the
                    // generic server error.
                    if (error.equals("0x0005")) {
                        popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                    } else {
                        popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");

                    }
                }
            }
        };

        PostAsync call = new PostAsync(postInterface);

        // The token entries are merged after packid, so on a key clash the token value replaces
        // it.
        HashMap<String, String> map = new HashMap<String, String>() {
            {
                put("packid", StoreCore.selectedPackage.id);
            }
        };

        map.putAll(Core.settingsController.userController.getPostToken(context));

        call.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "getPackageImageList.php"), map, context));

        // The progress popup stays up until setList dismisses it, or createList does when no image
        // list arrives.
        popupDialog.showProgress("Going on!", "Loading package information");

    }

    /**
     * A null array builds no pager: the progress popup from downloadImageList is dismissed and
     * an error is shown.
     */
    private void createList(JSONArray jsonArray) {
        // The list is cleared rather than replaced when it already exists, so the same list object
        // is refilled and repeated responses do not pile up entries.
        if (jsonArray != null) {
            if (StoreCore.selectedPackage == null) {
                exit();
                return;
            }
            if (StoreCore.selectedPackage.imageList != null) {
                StoreCore.selectedPackage.imageList.clear();
            } else {
                StoreCore.selectedPackage.imageList = new ArrayList<>();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = Json.getObjectFromArray(jsonArray, i);
                String id;
                // Entries whose "error" field equals "zero" are skipped; every other entry adds an
                // Image built from its "image_id".
                if (!Json.getValueFromObject(jsonObject, "error").equals("zero")) {
                    id = Json.getValueFromObject(jsonObject, "image_id");

                    StoreCore.selectedPackage.imageList.add(new Image(id));
                }
            }

            // setList dismisses the progress popup that downloadImageList opened.
            setList();
        } else {
            popupDialog.dimiss();
            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
        }

    }

    /**
     * Rebuilds the image pager from the selected package: the thumbnail comes first, then each
     * listed image that has an id.
     */
    private void setList() {
        if (StoreCore.selectedPackage == null) {
            exit();
            return;
        }
        // Dismissal is wrapped in a try block because on the cached path no progress popup was
        // ever shown.
        try {
            popupDialog.dimiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentPagerItems pages = FragmentPagerItems.with(this).create();

        String url = Core.settingsController.serverPreferences.getPackageImage(StoreCore.selectedPackage.id, "THUMB");

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        // Page titles follow list positions, not page count. Image ids [a, null, c] give pages
        // titled "1", "2" and "4", because the null entry is skipped while i still advances.
        pages.add(FragmentPagerItem.of("" + 1, SimpleImageGlideFragment.class, bundle));

        for (int i = 0; i < StoreCore.selectedPackage.imageList.size(); i++) {
            if (StoreCore.selectedPackage.imageList.get(i).id != null) {
                try {
                    //load url
                    url = Core.settingsController.serverPreferences.getPackageImage(StoreCore.selectedPackage.id, StoreCore.selectedPackage.imageList.get(i).id);

                    bundle = new Bundle();
                    bundle.putString("url", url);

                    pages.add(FragmentPagerItem.of("" + (i + 2), SimpleImageGlideFragment.class, bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        try {
            slide.setAdapter(adapter);
            // A limit of 999 keeps every page's fragment alive, so swiping back and forth never
            // reloads an image.
            slide.setOffscreenPageLimit(999);
            slideTabs.setViewPager(slide);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Clears the selected package before finishing, so StoreCore no longer points at a package
     * from a closed viewer; the activity then slides out to the right.
     */
    private void exit() {
        StoreCore.unselectPackage();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations restart the activity, so the layout is rebuilt for the new orientation
        // whenever this callback is delivered.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                restart();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                restart();
                break;
        }
    }

    /**
     * Uses finish rather than exit, so StoreCore.selectedPackage stays set and the new instance's
     * onCreate finds the package again.
     */
    public void restart() {
        startActivity(new Intent(this, PackageViewer.class));
        finish();
    }
}
