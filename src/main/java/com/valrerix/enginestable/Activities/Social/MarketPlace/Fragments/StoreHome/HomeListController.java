/*
 * Builds the marketplace home screen inside one vertical container, where each section is an
 * inflated category view holding a horizontal row of package tiles. The two entry points,
 * onlyCoinsMode and setList, first clear the container and then append coin and premium sections.
 * If billing is connected, those sections are added only after the product list download reports
 * back; otherwise they are added at once. The static createPackageOnList binds one StorePackage to
 * a tile view and wires its click, touch and long-press handling, so other screens can reuse it
 * without an instance. The container, inflater and listener are shared by every add method, and
 * destroy nulls them, so later builds return early.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PlusActivity;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.ImageAnimator;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.ImageListDownloadListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreHomeCategory;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.PackageInfoListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreAdapterListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.GIAP.DownloadListener;
import com.valrerix.enginestable.Core.Components.GIAP.Product;
import com.valrerix.enginestable.Core.Components.GIAP.ProductDic;
import com.valrerix.enginestable.Core.Components.GIAP.ProductItem;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.DownloadedPackage;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

import java.util.LinkedList;
import java.util.List;

public class HomeListController {

    /**
     * Receives every category view that is built; clean and destroy empty it.
     */
    private LinearLayout content;
    private LayoutInflater layoutInflater;
    /**
     * Gets the id of a package tapped in a setList tile; stays null when the plusMode constructor
     * is used.
     */
    private StoreAdapterListener listener;
    /**
     * Only read and recreated through getHomeCategories in this class; nothing here fills it.
     */
    private List<StoreHomeCategory> homeCategories = new LinkedList<>();
    /**
     * When true, the premium section shows no "view more" link that opens PlusActivity; only the
     * second constructor sets it.
     */
    private boolean plusMode;

    /**
     * Leaves plusMode false, so premium sections built by this instance can link to PlusActivity.
     */
    public HomeListController(LinearLayout content, LayoutInflater layoutInflater, StoreAdapterListener listener) {
        this.content = content;
        this.layoutInflater = layoutInflater;
        this.listener = listener;
    }

    /**
     * Leaves listener null, so a package picked in setList is not forwarded and is reported
     * through OnTheFlyCatcher instead.
     */
    public HomeListController(LinearLayout content, LayoutInflater layoutInflater, boolean plusMode) {
        this.content = content;
        this.layoutInflater = layoutInflater;
        this.plusMode = plusMode;
    }


    /**
     * Shows only purchase-related sections in this order: premium (with its "view more" link
     * unless plusMode), paid coin products, then rewarded-ad coins.
     */
    public void onlyCoinsMode(final Context context, final Activity act) {
        // Lets calls made after destroy, or on a half-built controller, do nothing instead of
        // failing on the inflater or the container.
        if (content == null || layoutInflater == null) {
            return;
        }
        // Removes earlier sections so that calling this again rebuilds the screen instead of
        // stacking duplicates.
        clean();

        // With billing not connected, addPaidCoins and addPremiumCategory find no products and add
        // their titled rows with only the leading spacer in them.
        if (!Core.giap.isConnected()) {
            addPremiumCategory(context, act, false);
            addPaidCoins(context, act);
            addFreeCoins(context, act);
        }else{
            // The sections are appended only when OnFinish runs, so the screen stays empty of them
            // until the product list is available.
            Core.giap.downloadProductList(context, new DownloadListener() {
                @Override
                public void OnFinish() {
                    addPremiumCategory(context, act, false);
                    addPaidCoins(context, act);
                    addFreeCoins(context, act);
                }
            });
        }

    }

    /**
     * Rebuilds the home screen: coin and premium sections, then one section per entry of list,
     * each with its package tiles and, for openable categories, a header link and a trailing "view
     * more" tile that both call listListener.openCategory.
     */
    public void setList(final Context context, final Activity act, final List<StoreHomeCategory> list, final HomeListListener listListener) {
        // A null list returns before clean, so the previous screen stays as it was.
        if (list == null || content == null || layoutInflater == null) {
            return;
        }
        clean();

        // Without billing, the coins section is skipped for Plus users; with billing connected,
        // OnFinish adds it whatever the Plus state.
        if (!Core.giap.isConnected()) {
            if (!Core.settingsController.userController.isPlus())
                addCoinsCategory(context, act);
            addPremiumCategory(context, act, false);
        } else {
            // These two sections are appended when OnFinish runs. Their place relative to the
            // category sections added by the loop below depends on when that is.
            Core.giap.downloadProductList(context, new DownloadListener() {
                @Override
                public void OnFinish() {
                    addCoinsCategory(context, act);
                    addPremiumCategory(context, act, false);
                }
            });
        }

        for (final StoreHomeCategory category : list) {
            // The view is inflated with no parent, and content.addView at the end of the loop
            // gives it its layout params.
            final View v = layoutInflater.inflate(R.layout.store_category_overview, null);
            ((TextView) v.findViewById(R.id.categorytittle)).setText(category.getTittle().toString());
            LinearLayout categoryPacks = v.findViewById(R.id.categorypackages);
            // Leading gap before the first tile: 32 dp in landscape, 16 dp otherwise.
            if (Screen.orientation == Screen.Orientation.Landscape)
                addSpacing(context, categoryPacks, 32);
            else
                addSpacing(context, categoryPacks, 16);

            LinearLayout openCategory = v.findViewById(R.id.opencategory);
            LinearLayout viewMore = v.findViewById(R.id.viewMore);
            // The header click and the visible "view more" label are set only for openable
            // categories; for the others the header gets no listener.
            if (category.getOpenable()) {
                openCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listListener != null)
                            listListener.openCategory(category);
                    }
                });
                viewMore.setVisibility(View.VISIBLE);
            } else {
                viewMore.setVisibility(View.GONE);
            }

            // Each tile is followed by a 16 dp spacer. In landscape a two-package row is laid out
            // as 32, tile, 16, tile, 16.
            for (final StorePackage sp : category.getPackages()) {
                View vpack = layoutInflater.inflate(R.layout.mp_single_pack_v2, null);
                categoryPacks.addView(vpack);
                addSpacing(context, categoryPacks, 16);

                // Uses the four-argument overload, so the default click flow runs: a loading
                // dialog, then StoreCore.selectPackage, then selectPackage below once the package
                // can be opened.
                createPackageOnList(context, sp, vpack, new PackageInstanceListener() {
                    @Override
                    public void selectPackage(StorePackage sp) {
                        // A null package or a missing controller listener is reported through
                        // OnTheFlyCatcher and nothing is selected.
                        if (sp != null) {
                            if (HomeListController.this.listener != null)
                                HomeListController.this.listener.selectPackage(sp.getId());
                            else
                                OnTheFlyCatcher.sendStackTrace("HMC selectPackage (Null listener)", context);

                        } else {
                            OnTheFlyCatcher.sendStackTrace("HMC selectPackage (Null Package)", context);
                        }
                    }
                });

            }

            // The trailing tile for openable categories goes after the last package's spacer and
            // repeats the header's openCategory action.
            if (category.getOpenable()) {
                View vpack = layoutInflater.inflate(R.layout.mp_viewmore, null);
                ImageView icon = vpack.findViewById(R.id.icon);
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.package_failedload);

                ImageUtils.setFromResources(icon, R.drawable.left_arrow_full, context);

                categoryPacks.addView(vpack);

                vpack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listListener != null) {
                            listListener.openCategory(category);
                        }
                    }
                });
            }


            // The section is attached only after all its tiles are added.
            content.addView(v);
        }
    }

    /**
     * Shortcut for a list tile: no touch, click or long-press overrides, and embed false, so the
     * fade icon is hidden and no image animation starts.
     */
    public static void createPackageOnList(Context context, final StorePackage sp, View vpack, final PackageInstanceListener listener) {
        createPackageOnList(context, sp, vpack, listener, null, null, null, false);
    }

    /**
     * Fills a tile from a StorePackage: its name, a thumbnail, price and promotion, an owned
     * marker, and click handling. Every view lookup is null-checked, so layouts that lack some ids
     * still work. When embed is true, the package's image list drives an ImageAnimator over icon
     * and fadeIcon. The overrides replace the default click, or add touch and long-press handlers,
     * on both the foreground and the icon.
     */
    public static void createPackageOnList(final Context context, final StorePackage aPackage, View vpack, final PackageInstanceListener listener, final OnTouchListener overrideTouch, final View.OnClickListener overrideClick, final OnLongClick overrideLongClick, boolean embed) {
        //Tittle
        TextView tittle = vpack.findViewById(R.id.tittle);
        if (tittle != null)
            tittle.setText(aPackage.getName());

        //Coins
        final TextView coins = vpack.findViewById(R.id.coins);
        // The foreground image sits over the thumbnail and takes the same click handler as the
        // icon.
        final ImageView iconForeground = vpack.findViewById(R.id.iconforeground);
        if (iconForeground != null) {
            iconForeground.setImageResource(R.drawable.markplace_package_foreground);
        }

        final ImageView coinshadow = vpack.findViewById(R.id.coinshadow);
        if (coinshadow != null) {
            coinshadow.setImageResource(R.drawable.coin_shadow);
        }

        final ImageView icon = vpack.findViewById(R.id.icon);
        final ImageView fadeIcon = vpack.findViewById(R.id.fadeIcon);
        // Everything image-related, including the embed animation, is skipped when the layout has
        // no icon view.
        if (icon != null) {
            // Failed loads show package_failedload, and DiskCacheStrategy.ALL keeps the thumbnail
            // in Glide's disk cache.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.package_failedload);
            //Image
            ImageUtils.setFromFile(
                    icon,
                    Core.settingsController.serverPreferences.getPackageImage(aPackage.id, "THUMB"),
                    context,
                    requestOptions,
                    DiskCacheStrategy.ALL);

            // fadeIcon gets the same thumbnail so the two layers match before any animation
            // starts.
            if (fadeIcon != null) {
                ImageUtils.setFromFile(
                        fadeIcon,
                        Core.settingsController.serverPreferences.getPackageImage(aPackage.id, "THUMB"),
                        context,
                        requestOptions,
                        DiskCacheStrategy.ALL);
            }

            if (embed) {
                // The image list is downloaded only once per StorePackage; later tiles for the
                // same package reuse it and start the animator at once.
                if (aPackage.imageList == null) {
                    aPackage.downloadImageList(context, new ImageListDownloadListener() {
                        @Override
                        public void onFinished() {
                            // A package holds one animator at a time; the old one is stopped
                            // before it is replaced so two animators never drive these views.
                            if (aPackage.imageAnimator != null) {
                                aPackage.imageAnimator.stop();
                                aPackage.imageAnimator = null;
                            }
                            aPackage.imageAnimator = new ImageAnimator(aPackage.id, fadeIcon, icon, aPackage.imageList, context);
                        }
                    });
                } else {
                    if (aPackage.imageAnimator != null) {
                        aPackage.imageAnimator.stop();
                        aPackage.imageAnimator = null;
                    }
                    aPackage.imageAnimator = new ImageAnimator(aPackage.id, fadeIcon, icon, aPackage.imageList, context);
                }

            } else {
                // Without embed the second image layer is hidden, leaving only the static
                // thumbnail.
                if (fadeIcon != null) {
                    fadeIcon.setVisibility(View.GONE);
                }
            }
        }


        //Promotion
        LinearLayout promotionLayout = vpack.findViewById(R.id.promotionLayout);
        TextView promotionCount = vpack.findViewById(R.id.promotionPercentage);
        TextView coinsPromotion = vpack.findViewById(R.id.coinsPromotion);

        // Plus users always get 100, so every package shows as free to them; others get the
        // package's own promotion percent.
        int promotion =
                Core.settingsController.userController.isPlus() ?
                        100
                        :
                        aPackage.getIntPromotion();
        // Zero or negative means no promotion: the badge is hidden, the price shows normally and
        // the discounted price is cleared.
        if (promotion > 0) {
            if (promotionLayout != null)
                promotionLayout.setVisibility(View.VISIBLE);
            // Above 90 the badge uses colorPrimary and above 70 mp_magiccoins; at 70 or below the
            // badge background is left as it was.
            if (promotion > 90)
                ImageUtils.setBackgroundColorResource(promotionLayout, context, R.color.colorPrimary);
            else if (promotion > 70)
                ImageUtils.setBackgroundColorResource(promotionLayout, context, R.color.mp_magiccoins);
            if (coins != null) {
                coins.setText(aPackage.getCostMC());
                // This adds strike-through and keeps the other paint flags. The else branch
                // below clears just that one bit and keeps the other flags.
                coins.setPaintFlags(coins.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The discounted price is cost minus cost times percent, truncated toward zero. Cost
            // 250 at 30 gives 250 - 75 = 175; cost 99 at 15 gives 84.15, shown as 84; at 100 it
            // gives 0.
            int val = (int) (aPackage.getCost() - (aPackage.getCost() * (promotion / 100f)));
            if (coinsPromotion != null)
                coinsPromotion.setText(val + "");

            if (promotionCount != null) {
                // Promotion 100 or more shows the localized "free" label instead of a percentage.
                if (promotion >= 100)
                    promotionCount.setText(new MLString("FREE", "GRÁTIS").toString());
                else
                    promotionCount.setText(promotion + "% OFF");
            }


        } else {
            if (promotionLayout != null)
                promotionLayout.setVisibility(View.GONE);
            if (coins != null) {
                coins.setText(aPackage.getCostMC());
                coins.setPaintFlags(coins.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Clearing the text keeps a discounted price left from an earlier binding from
            // showing.
            if (coinsPromotion != null)
                coinsPromotion.setText("");
        }

        //OnCLick
        View.OnClickListener onClickPlay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null overrideClick replaces the whole default flow: no dialog and no
                // StoreCore call.
                if (overrideClick == null) {
                    // If building or showing the progress dialog throws, pDialog stays null. The
                    // later calls on it are inside try blocks, so the listener below is still
                    // reached.
                    SweetAlertDialog dialog = null;
                    try {
                        dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContentText("Loading package...");
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final SweetAlertDialog pDialog = dialog;
                    // The dialog stays up until StoreCore reports either openActivity or onError
                    // through this listener.
                    StoreCore.selectPackage(aPackage, context, new PackageInfoListener() {
                        @Override
                        public void openActivity() {
                            try {
                                pDialog.dismissWithAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The listener gets the StorePackage itself. The embed overload passes
                            // null here, so it then only dismisses the dialog.
                            if (listener != null)
                                listener.selectPackage(aPackage);
                        }

                        @Override
                        public void onError() {
                            // The same progress dialog turns into an error dialog that can be
                            // dismissed with Ok or by touching outside.
                            try {
                                pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitle("Ops!");
                                pDialog.setContentText("Something went wrong! =[");
                                pDialog.setCanceledOnTouchOutside(true);

                                pDialog.setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismissWithAnimation();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    overrideClick.onClick(v);
                }
            }
        };

        // The touch and long-press wrappers pass the package and the icon view, not the touched
        // view, so both tile layers report the same image.
        if (iconForeground != null) {
            iconForeground.setOnClickListener(onClickPlay);
            if (overrideTouch != null)
                iconForeground.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The returned value tells Android whether the touch was consumed, which
                        // decides whether the click listener still fires.
                        return overrideTouch.onTouch(v, event, aPackage, icon);
                    }
                });
            if (overrideLongClick != null)
                iconForeground.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return overrideLongClick.clicked(v, aPackage, icon);
                    }
                });
        }
        if (icon != null) {
            icon.setOnClickListener(onClickPlay);
            if (overrideTouch != null)
                icon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return overrideTouch.onTouch(v, event, aPackage, icon);
                    }
                });
            if (overrideLongClick != null) {
                icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return overrideLongClick.clicked(v, aPackage, icon);
                    }
                });
            }
        }

        //Installed Layer
        LinearLayout installedLayer = vpack.findViewById(R.id.ownLayout);
        // Runs after the promotion block on purpose: an owned package has its promotion badge
        // hidden even if a promotion was just shown.
        if (installedLayer != null) {
            boolean owned = false;

            // A package counts as owned when any downloaded package in the current project version
            // has a non-null packID equal to its id. Null entries are skipped.
            for (DownloadedPackage dp : ProjectController.getVersionController().getProjectVersion().getDownloadedPackages()) {
                if (dp != null && dp.packID != null && dp.packID.equals(aPackage.id)) {
                    owned = true;
                    break;
                }
            }

            if (owned) {
                if (promotionLayout != null)
                    promotionLayout.setVisibility(View.GONE);
                installedLayer.setVisibility(View.VISIBLE);
            } else
                installedLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Embedded variant: no selection listener, so the default flow only shows and dismisses the
     * dialog, and embed true starts the image animation.
     */
    public static void createPackageOnListEmbed(Context context, final StorePackage sp, View vpack, final OnTouchListener overrideTouch, final View.OnClickListener overrideClick, final OnLongClick overrideLongClick) {
        createPackageOnList(context, sp, vpack, null, overrideTouch, overrideClick, overrideLongClick, true);
    }

    /**
     * Fades img from opaque to transparent over duration milliseconds with an accelerating curve.
     */
    public static void fadeOutAndHideImage(final ImageView img, int duration) {
        Animation fadeOut = new AlphaAnimation(1, 0);// the 1, 0 here notifies that we want the opacity to go from fully opaque (1) to completely transparent (0)
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(duration);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            // An AlphaAnimation does not keep its end state by default, so the view is set to GONE
            // here to stop it from reappearing when the animation ends.
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        img.startAnimation(fadeOut);
    }


    /**
     * Builds one "Get coins" section with three rewarded-ad tiles and then one tile per billing
     * product typed COINS. Returns without adding anything after destroy.
     */
    public void addCoinsCategory(final Context context, final Activity act) {
        if (layoutInflater == null)
            return;

        final View v = layoutInflater.inflate(R.layout.store_category_overview, null);
        TextView title = (TextView) v.findViewById(R.id.categorytittle);
        // Plus users get a different title, but the same tiles.
        if (!Core.settingsController.userController.isPlus())
            title.setText(new MLString("Get coins", "Consiga moedas").toString());
        else
            title.setText(new MLString("If you still need coins for ValreRix", "Se você ainda precisa de moedas para ValreRix").toString());

        LinearLayout categoryPacks = v.findViewById(R.id.categorypackages);
        if (Screen.orientation == Screen.Orientation.Landscape)
            addSpacing(context, categoryPacks, 32);
        else
            addSpacing(context, categoryPacks, 16);

        // Coin sections never open a category view, so the "view more" link is always hidden.
        LinearLayout viewMore = v.findViewById(R.id.viewMore);

        viewMore.setVisibility(View.GONE);

        // Each of the three ad tiles uses its own ad slot (earnCoins3, earnCoins1, earnCoins2), so
        // a slot still loading or counting down does not block the others.
        addPackage(context, categoryPacks, new MLString("Earn 5 coins", "Ganhe 5 moedas").toString(), new MLString("Watch an ad", "Anúncio premiado").toString(), false, R.drawable.coins_video, new SimplePackageListener() {
            @Override
            public void OnClick() {
                // A null slot makes the tap do nothing.
                if (Core.admobAds.earnCoins3 != null) {
                    // A loaded ad is offered at once. Otherwise a positive countdown shows how
                    // many seconds to wait, and at zero a new load starts and the user is told no
                    // ad is available yet.
                    if (Core.admobAds.earnCoins3.isLoaded()) {
                        AdmobAds.askEarnCoinsAd(act, Core.admobAds.earnCoins3);
                    } else {
                        if (Core.admobAds.earnCoins3.getSecondsCountDown() > 0) {
                            SnackCore.addMessage(new SnackMessage("Please wait " + Core.admobAds.earnCoins3.getSecondsCountDown() + " seconds to watch an ad", "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        } else {
                            Core.admobAds.earnCoins3.load();
                            SnackCore.addMessage(new SnackMessage(new MLString("Unable to find available ads at this time, please wait a while.", "Não foi possível encontrar anúncios disponiveis nesse momento, por favor aguarde um pouco.").toString(), "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        }
                    }
                }
            }
        });

        addPackage(context, categoryPacks, new MLString("Earn 5 coins", "Ganhe 5 moedas").toString(), new MLString("Watch video", "Video premiado").toString(), false, R.drawable.coins_video, new SimplePackageListener() {
            @Override
            public void OnClick() {
                if (Core.admobAds.earnCoins1 != null) {
                    if (Core.admobAds.earnCoins1.isLoaded()) {
                        AdmobAds.askEarnCoinsAd(act, Core.admobAds.earnCoins1);
                    } else {
                        if (Core.admobAds.earnCoins1.getSecondsCountDown() > 0) {
                            SnackCore.addMessage(new SnackMessage("Please wait " + Core.admobAds.earnCoins1.getSecondsCountDown() + " seconds to watch an ad", "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        } else {
                            Core.admobAds.earnCoins1.load();
                            SnackCore.addMessage(new SnackMessage(new MLString("Unable to find available ads at this time, please wait a while.", "Não foi possível encontrar anúncios disponiveis nesse momento, por favor aguarde um pouco.").toString(), "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        }
                    }
                }
            }
        });

        addPackage(context, categoryPacks, new MLString("Earn 5 coins", "Ganhe 5 moedas").toString(), new MLString("Watch video", "Video premiado").toString(), false, R.drawable.coins_video, new SimplePackageListener() {
            @Override
            public void OnClick() {
                if (Core.admobAds.earnCoins2 != null) {
                    if (Core.admobAds.earnCoins2.isLoaded()) {
                        AdmobAds.askEarnCoinsAd(act, Core.admobAds.earnCoins2);
                    } else {
                        if (Core.admobAds.earnCoins2.getSecondsCountDown() > 0) {
                            SnackCore.addMessage(new SnackMessage("Please wait " + Core.admobAds.earnCoins2.getSecondsCountDown() + " seconds to watch an ad", "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        } else {
                            Core.admobAds.earnCoins2.load();
                            SnackCore.addMessage(new SnackMessage(new MLString("Unable to find available ads at this time, please wait a while.", "Não foi possível encontrar anúncios disponiveis nesse momento, por favor aguarde um pouco.").toString(), "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        }
                    }
                }
            }
        });

        // Billing products only appear when connected. Each product is looked up in ProductDic by
        // id, and those with no entry or a type other than COINS are skipped.
        if (Core.giap.isConnected())
            for (int i = 0; i < Core.giap.getProductList().size(); i++) {
                final Product product = Core.giap.getProductList().get(i);
                ProductItem item = ProductDic.findFromCode(product.getId());
                if (item != null)
                    if (item.getType().equals("COINS")) {
                        addPackage(context, categoryPacks, product.getTittle(), product.getCost(), false, product.getIcon(), new SimplePackageListener() {
                            @Override
                            public void OnClick() {
                                // The purchase starts only when requestLogin returns true, so a
                                // user who is not logged in is first asked to log in.
                                if (Core.settingsController.userController.requestLogin(context))
                                    Core.giap.startBuy(act, product);
                            }
                        });
                    }
            }

        // content is used without a null check; the inflater check above covers the destroyed
        // state, because destroy nulls both.
        content.addView(v);
    }

    /**
     * Same section as addCoinsCategory but with only the three rewarded-ad tiles and no billing
     * products.
     */
    public void addFreeCoins(final Context context, final Activity act) {
        if (layoutInflater == null)
            return;

        final View v = layoutInflater.inflate(R.layout.store_category_overview, null);
        TextView title = (TextView) v.findViewById(R.id.categorytittle);
        if (!Core.settingsController.userController.isPlus())
            title.setText(new MLString("Get coins", "Consiga moedas").toString());
        else
            title.setText(new MLString("If you still need coins for ValreRix", "Se você ainda precisar de moedas para ValreRix").toString());

        LinearLayout categoryPacks = v.findViewById(R.id.categorypackages);
        if (Screen.orientation == Screen.Orientation.Landscape)
            addSpacing(context, categoryPacks, 32);
        else
            addSpacing(context, categoryPacks, 16);

        LinearLayout viewMore = v.findViewById(R.id.viewMore);

        viewMore.setVisibility(View.GONE);

        // Same three slots and the same loaded, countdown and reload handling as in
        // addCoinsCategory.
        addPackage(context, categoryPacks, new MLString("Earn 5 coins", "Ganhe 5 moedas").toString(), new MLString("Watch an ad", "Anúncio premiado").toString(), false, R.drawable.coins_video, new SimplePackageListener() {
            @Override
            public void OnClick() {
                if (Core.admobAds.earnCoins3 != null) {
                    if (Core.admobAds.earnCoins3.isLoaded()) {
                        AdmobAds.askEarnCoinsAd(act, Core.admobAds.earnCoins3);
                    } else {
                        if (Core.admobAds.earnCoins3.getSecondsCountDown() > 0) {
                            SnackCore.addMessage(new SnackMessage("Please wait " + Core.admobAds.earnCoins3.getSecondsCountDown() + " seconds to watch an ad", "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        } else {
                            Core.admobAds.earnCoins3.load();
                            SnackCore.addMessage(new SnackMessage(new MLString("Unable to find available ads at this time, please wait a while.", "Não foi possível encontrar anúncios disponiveis nesse momento, por favor aguarde um pouco.").toString(), "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        }
                    }
                }
            }
        });

        addPackage(context, categoryPacks, new MLString("Earn 5 coins", "Ganhe 5 moedas").toString(), new MLString("Watch video", "Video premiado").toString(), false, R.drawable.coins_video, new SimplePackageListener() {
            @Override
            public void OnClick() {
                if (Core.admobAds.earnCoins1 != null) {
                    if (Core.admobAds.earnCoins1.isLoaded()) {
                        AdmobAds.askEarnCoinsAd(act, Core.admobAds.earnCoins1);
                    } else {
                        if (Core.admobAds.earnCoins1.getSecondsCountDown() > 0) {
                            SnackCore.addMessage(new SnackMessage("Please wait " + Core.admobAds.earnCoins1.getSecondsCountDown() + " seconds to watch an ad", "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        } else {
                            Core.admobAds.earnCoins1.load();
                            SnackCore.addMessage(new SnackMessage(new MLString("Unable to find available ads at this time, please wait a while.", "Não foi possível encontrar anúncios disponiveis nesse momento, por favor aguarde um pouco.").toString(), "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        }
                    }
                }
            }
        });

        addPackage(context, categoryPacks, new MLString("Earn 5 coins", "Ganhe 5 moedas").toString(), new MLString("Watch video", "Video premiado").toString(), false, R.drawable.coins_video, new SimplePackageListener() {
            @Override
            public void OnClick() {
                if (Core.admobAds.earnCoins2 != null) {
                    if (Core.admobAds.earnCoins2.isLoaded()) {
                        AdmobAds.askEarnCoinsAd(act, Core.admobAds.earnCoins2);
                    } else {
                        if (Core.admobAds.earnCoins2.getSecondsCountDown() > 0) {
                            SnackCore.addMessage(new SnackMessage("Please wait " + Core.admobAds.earnCoins2.getSecondsCountDown() + " seconds to watch an ad", "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        } else {
                            Core.admobAds.earnCoins2.load();
                            SnackCore.addMessage(new SnackMessage(new MLString("Unable to find available ads at this time, please wait a while.", "Não foi possível encontrar anúncios disponiveis nesse momento, por favor aguarde um pouco.").toString(), "Earn coins", R.drawable.anchor_remove, R.color.snackbar_red, SnackMessage.Time.SHORT));
                        }
                    }
                }
            }
        });

        // Appended after the section passed to onlyCoinsMode before it, so this free section comes
        // last there.
        content.addView(v);
    }

    /**
     * Same section as addCoinsCategory but with only billing products typed COINS. It has no ad
     * tiles, so without billing it holds just the leading spacer.
     */
    public void addPaidCoins(final Context context, final Activity act) {
        if (layoutInflater == null)
            return;

        final View v = layoutInflater.inflate(R.layout.store_category_overview, null);
        TextView title = (TextView) v.findViewById(R.id.categorytittle);
        if (!Core.settingsController.userController.isPlus())
            title.setText(new MLString("Get coins", "Consiga moedas").toString());
        else
            title.setText(new MLString("If you still need coins for ValreRix", "Se você ainda precisa de moedas para ValreRix").toString());

        LinearLayout categoryPacks = v.findViewById(R.id.categorypackages);
        if (Screen.orientation == Screen.Orientation.Landscape)
            addSpacing(context, categoryPacks, 32);
        else
            addSpacing(context, categoryPacks, 16);

        LinearLayout viewMore = v.findViewById(R.id.viewMore);

        viewMore.setVisibility(View.GONE);

        // The same COINS filter and login gate as in addCoinsCategory, using an enhanced for loop.
        if (Core.giap.isConnected())
            for (final Product product : Core.giap.getProductList()) {
                ProductItem item = ProductDic.findFromCode(product.getId());
                if (item != null)
                    if (item.getType().equals("COINS")) {
                        addPackage(context, categoryPacks, product.getTittle(), product.getCost(), false, product.getIcon(), new SimplePackageListener() {
                            @Override
                            public void OnClick() {
                                if (Core.settingsController.userController.requestLogin(context))
                                    Core.giap.startBuy(act, product);
                            }
                        });
                    }
            }

        content.addView(v);
    }

    /**
     * Uses the default tile colors (mp_back filter, interface_panel background) and keeps the
     * title visible.
     */
    public void addPremiumCategory(final Context context, final Activity act, boolean removeMore) {
        addPremiumCategory(context, act, removeMore, false, R.color.mp_back, R.color.interface_panel);
    }

    /**
     * Builds the premium section from billing products typed PREMIUM, with the tile colors given.
     * removeTittles hides the heading. removeMore hides the "view more" link; otherwise it is
     * shown and opens PlusActivity, unless plusMode is set.
     */
    public void addPremiumCategory(final Context context, final Activity act, boolean removeMore, boolean removeTittles, int imageColorFilter, int imageBackColor) {
        if (layoutInflater == null)
            return;

        final View v = layoutInflater.inflate(R.layout.store_category_overview, null);
        TextView title = v.findViewById(R.id.categorytittle);
        // The heading depends on whether the user is already Plus.
        MLString category =
                Core.settingsController.userController.isPlus() ?
                        new MLString("Get more ValreRix Plus months", "Estenda os meses de Plus")
                        :
                        new MLString("Stop ads and coins, become PLUS", "Pare os anuncios e moedas, torne-se PLUS");

        LinearLayout openButton = v.findViewById(R.id.opencategory);

        if (!removeTittles) {
            title.setVisibility(View.VISIBLE);
            title.setText(category.toString());
        } else {
            title.setVisibility(View.GONE);
        }

        LinearLayout categoryPacks = v.findViewById(R.id.categorypackages);
        if (Screen.orientation == Screen.Orientation.Landscape)
            addSpacing(context, categoryPacks, 32);
        else
            addSpacing(context, categoryPacks, 16);

        LinearLayout viewMore = v.findViewById(R.id.viewMore);
        if (removeMore) {
            viewMore.setVisibility(View.GONE);
        } else {
            // In plusMode with removeMore false, viewMore keeps its inflated visibility and the
            // header gets no click listener.
            if (!plusMode) {
                viewMore.setVisibility(View.VISIBLE);

                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, PlusActivity.class));
                    }
                });
            }
        }

        // Without a billing connection the section holds only the leading spacer.
        if (Core.giap.isConnected()) {
            for (final Product product : Core.giap.getProductList()) {
                ProductItem item = ProductDic.findFromCode(product.getId());
                if (item != null) {
                    // Only types equal to "PREMIUM" are listed here; COINS products go to the coin
                    // sections.
                    if (item.getType().equals("PREMIUM")) {
                        addPackage(context, categoryPacks, product.getTittle(), product.getCost(), false, product.getIcon(),
                                new SimplePackageListener() {
                                    @Override
                                    public void OnClick() {
                                        if (Core.settingsController.userController.requestLogin(context))
                                            Core.giap.startBuy(act, product);
                                    }
                                },
                                imageColorFilter,
                                imageBackColor);
                    }
                }
            }
        }
        content.addView(v);
    }


    /**
     * Default colors for the non-package tiles: mp_back as the foreground filter and
     * interface_panel behind the icon.
     */
    private void addPackage(Context context, LinearLayout categoryPacks, String tittle, String cost, boolean promotion, int icon, SimplePackageListener simplePackageListener) {
        addPackage(context, categoryPacks, tittle, cost, promotion, icon, simplePackageListener, R.color.mp_back, R.color.interface_panel);
    }

    /**
     * Builds one tile that is not backed by a StorePackage: title, optional cost, a resource icon
     * and one click callback. It appends the tile and a 16 dp spacer to categoryPacks. Unlike
     * createPackageOnList, it expects every view id to be present.
     */
    private void addPackage(Context context, LinearLayout categoryPacks, String tittle, String cost, boolean promotion, int icon, final SimplePackageListener simplePackageListener, int imageColorFilter, int imageBackColor) {
        View vpack = layoutInflater.inflate(R.layout.mp_single_pack_v2, null);
        ((TextView) vpack.findViewById(R.id.tittle)).setText(tittle);

        TextView coins = vpack.findViewById(R.id.coins);
        // A null or empty cost hides the price line, which leaves no price on the tile.
        if (cost != null && !cost.isEmpty()) {
            coins.setText(cost);
            coins.setVisibility(View.VISIBLE);
        } else
            coins.setVisibility(View.GONE);

        ImageView iconforeground = vpack.findViewById(R.id.iconforeground);
        iconforeground.setImageResource(R.drawable.markplace_package_foreground);
        ImageUtils.setColorFilter(iconforeground, context, imageColorFilter);

        ImageView coinshadow = vpack.findViewById(R.id.coinshadow);
        // The promotion flag only toggles the coin shadow; the promotion badge is always hidden
        // below.
        if (promotion) {
            coinshadow.setImageResource(R.drawable.coin_shadow);
            coinshadow.setVisibility(View.VISIBLE);
        } else {
            coinshadow.setVisibility(View.GONE);
        }

        ImageView iconView = vpack.findViewById(R.id.icon);
        iconView.setImageResource(icon);

        // The color filter goes on the foreground layer and the background color on the icon, so
        // the two colors can be set separately.
        ImageUtils.setBackgroundColorResource(iconView, context, imageBackColor);

        LinearLayout promotionLayout = vpack.findViewById(R.id.promotionLayout);

        promotionLayout.setVisibility(View.GONE);

        // Tile then spacer, the same order as in setList, so every row ends with a 16 dp gap.
        categoryPacks.addView(vpack);
        addSpacing(context, categoryPacks, 16);

        // Foreground and icon share one listener, so a tap on either layer runs the callback once.
        // A null callback makes the tap do nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simplePackageListener != null) {
                    simplePackageListener.OnClick();
                }
            }
        };

        iconforeground.setOnClickListener(onClickListener);
        iconView.setOnClickListener(onClickListener);
    }

    /**
     * Needs content to be non-null; both entry points check it before calling.
     */
    public void clean() {
        content.removeAllViews();
    }

    /**
     * Adds a horizontal gap of dp density-independent pixels, converted with Mathf.dpToPx, at the
     * end of spaceLinear. A null context adds nothing.
     */
    public static void addSpacing(Context context, LinearLayout spaceLinear, int dp) {
        if (context == null)
            return;

        Space space = new Space(context);
        spaceLinear.addView(space);
        // The params are read after addView because LinearLayout assigns its own
        // LinearLayout.LayoutParams when a child is added without any. Before that getLayoutParams
        // returns null, and the cast would fail.
        ViewGroup.LayoutParams lp = space.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).width = Mathf.dpToPx(dp, context);
        space.setLayoutParams(lp);
    }

    /**
     * Returns the live list, not a copy; it is recreated only if it was set to null.
     */
    public List<StoreHomeCategory> getHomeCategories() {
        if (homeCategories == null) {
            homeCategories = new LinkedList<>();
        }
        return homeCategories;
    }

    /**
     * Releases the container, inflater and listener. Afterwards the entry points return at their
     * null checks, and pending OnFinish callbacks stop at the inflater check in each add method.
     */
    public void destroy() {
        if (content != null)
            content.removeAllViews();
        content = null;
        layoutInflater = null;
        listener = null;
    }
}
