/*
 * Sets up and shows the app's Google Mobile Ads formats through static state that the whole app
 * shares. Startup calls init, which asks for the internet permission with Dexter. Only a grant
 * initializes the SDK, and only the SDK's completion callback calls createAds, which builds every
 * ad object and starts the first loads. Until then every ad field stays null, so each show path
 * checks for null or loaded state first. The show helpers gate interstitials on canShow and the
 * editor timer panel, and wrap rewarded ads in bilingual confirmation and result dialogs built
 * with PopupDialog and MLString.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valrerix.enginestable.Activities.Editor.Panels.TimerAds.TimerAdsPanel;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.Interstitial;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.RequestListener;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.Rewarded;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.RewardedInterstitial;
import com.valrerix.enginestable.Core.Components.Ads.OnRewardedListener;
import com.valrerix.enginestable.Core.Components.EventListeners.SaveListener;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class AdmobAds {
    public final static int displayFilePickerEmbedFrequency = 30;

    public final static String inEditorInterstitialsID = "YOUR_IN_EDITOR_INTERSTITIAL_AD_UNIT_ID";
    public static final String newProjectID = "YOUR_NEW_PROJECT_AD_UNIT_ID";
    public static final String earnCoins1ID = "YOUR_EARN_COINS_1_AD_UNIT_ID";
    public static final String earnCoins2ID = "YOUR_EARN_COINS_2_AD_UNIT_ID";
    public static final String earnCoins3ID = "YOUR_EARN_COINS_3_AD_UNIT_ID";
    public static final String stopAdsID = "YOUR_STOP_ADS_AD_UNIT_ID";
    public static final String filePickerEmbedID = "YOUR_FILE_PICKER_EMBED_AD_UNIT_ID";

    /**
     * These are built by createAds, so they are null until the SDK has finished initializing. All
     * three coin ads grant coins through the same reward listener.
     */
    public static RewardedInterstitial earnCoins1;
    public static RewardedInterstitial earnCoins2;
    public static RewardedInterstitial earnCoins3;
    public static Rewarded stopAds;
    /**
     * This field is private, so within this class it is shown only through wantEditorInterstitial.
     */
    private static Interstitial moduleInterstitial;
    public static Interstitial newProjectInterstitial;

    public static void init(Context context) {
        askInternetPermission(context);
    }

    /**
     * The gate applies only to interstitials. The coin ads and the stop-ads offer never check it,
     * so plus users can still load and watch rewarded ads.
     */
    public static boolean canShow() {
        return !Core.settingsController.userController.isPlus();
    }

    /**
     * On denial, the dialog's Try again button calls this method again, so the user can retry
     * until the permission is granted. Within this class, the SDK is initialized only from the
     * grant callback here.
     */
    private static void askInternetPermission(Context context) {
        Dexter.withContext(context)
                .withPermission("android.permission.INTERNET")
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        initAdmob(context);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        SweetAlertDialog dialog = new SweetAlertDialog(context, 1);

                        dialog.setTitleText("Our Witch was stoped")
                                .setContentText("We can't use the internet")
                                .setConfirmText("Try again")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The dialog is dismissed first, so a repeated denial
                                        // opens a new dialog through the same callback.
                                        dialog.dismissWithAnimation();
                                        askInternetPermission(context);
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request continues without showing any rationale, so the system
                        // prompt appears again directly.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private static void initAdmob(Context context) {
        // A null context ends setup silently: the SDK is not initialized and every ad field stays
        // null.
        if (context == null) {
            return;
        }

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("COREADS", "init complete");
                // Ads are created only after initialization completes, so their first load
                // requests go to an initialized SDK.
                createAds(context);
            }
        });
    }

    /**
     * Each call replaces every ad field with new objects. Interstitial's constructor reads its
     * saved countdown by adName, so a countdown that was running carries over to the new object.
     */
    public static void createAds(Context context) {
        if (context == null)
            return;

        // One listener is shared by all three coin ads. It ignores the reward type and amount the
        // ad reports and leaves the grant to userController.addRewardCoins.
        OnRewardedListener rewardToCoin = new OnRewardedListener() {
            @Override
            public void OnRewardedEarmedReward(String str, int quant) {
                Core.settingsController.userController.addRewardCoins(context);
            }
        };

        earnCoins1 = new RewardedInterstitial(earnCoins1ID, "earnCoins1", (1000 * 30), context, rewardToCoin, 50000);
        earnCoins2 = new RewardedInterstitial(earnCoins2ID, "earnCoins2", (1000 * 30), context, rewardToCoin, 50000);
        earnCoins3 = new RewardedInterstitial(earnCoins3ID, "earnCoins3", (1000 * 30), context, rewardToCoin, 50000);
        // For Interstitial, the third argument is the countdown in ms: 1000 * 60 * 3 = 180000 ms
        // here and 300000 ms for the new-project ad. The name is the key of its saved config.
        // 50000 is the retry base, which getErrorRefreshTimeOut spreads to 40000–60000 ms.
        moduleInterstitial = new Interstitial(inEditorInterstitialsID, "modules_interesticial", (1000 * 60 * 3), context, 50000);
        newProjectInterstitial = new Interstitial(newProjectID, "newProject_interesticial", (1000 * 60 * 5), context, 50000);
        // The reward callback of the stop-ads ad is empty. The caller of aksStopAds learns the
        // outcome through its own RequestListener instead.
        stopAds = new Rewarded(stopAdsID, "StopAds", (1000 * 30), context, new OnRewardedListener() {
            @Override
            public void OnRewardedEarmedReward(String str, int quant) {
            }
        }, 50000);

        earnCoins1.load();
        earnCoins2.load();
        earnCoins3.load();

        // Interstitial requests are skipped for plus users. wantEditorInterstitial and
        // showNewProjectAd also return early for them.
        if (canShow()) {
            moduleInterstitial.load();
            newProjectInterstitial.load();
        }
    }

    /**
     * Returns early for plus users or while TimerAdsPanel blocks ads. When the ad is ready, it
     * first requests a save through Core.eventListeners and shows the ad only in the save's
     * success callback, so a failed save shows nothing. When the ad is not ready, it only starts a
     * load, and this call shows nothing.
     */
    public static void wantEditorInterstitial() {
        if (!canShow() || TimerAdsPanel.isBlocked()) return;
        Activity activity = Main.getActivity();

        if (moduleInterstitial != null) {
            if (moduleInterstitial.isLoaded()) {
                Core.eventListeners.requestSave(activity, new SaveListener() {
                    @Override
                    public void onError(Activity activity) {

                    }

                    @Override
                    public void onSuccess(Activity savedActivity) {
                        // The ad is shown on the activity captured before the save, not on
                        // savedActivity. Interstitial calls onSuccess both when the ad appears and
                        // when it is dismissed, and each call opens TimerAdsPanel's stop panel.
                        moduleInterstitial.show(activity, new RequestListener() {
                            @Override
                            public void onSuccess() {
                                TimerAdsPanel.displayStopPanel();
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                });
            } else {
                moduleInterstitial.load();
            }
        }
    }

    /**
     * Shows the new-project interstitial only when one is already loaded. Unlike
     * wantEditorInterstitial, it never starts a load, so a missing ad is skipped silently. A null
     * activity, a plus user or a blocked timer each return early.
     */
    public static void showNewProjectAd(Activity activity) {
        if (activity == null) return;
        if (!canShow() || TimerAdsPanel.isBlocked()) return;

        if (newProjectInterstitial != null && newProjectInterstitial.isLoaded()) {
            // This reaches the same static field that was checked on the line above.
            Core.admobAds.newProjectInterstitial.show(activity, new RequestListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * A Yes/No popup offers a rewarded ad in exchange for the given number of ads-free minutes,
     * and minutes is used only in the dialog texts. On Yes with the ad loaded, the ad is shown and
     * requestListener learns the outcome. Any grant of the minutes is left to that listener, since
     * the stopAds reward callback is empty.
     */
    public static void aksStopAds(final Activity activity, final int minutes, final RequestListener requestListener) {
        final PopupDialog popupDialog = new PopupDialog(activity, new Listener() {
            @Override
            public void onOk() {
                // stopAds is null until createAds has run, and in that case Yes does nothing.
                if (stopAds == null) return;
                if (stopAds.isLoaded()) {
                    stopAds.show(activity, new RequestListener() {
                        @Override
                        public void onSuccess() {
                            // The caller is told of success before the confirmation popup opens.
                            if (requestListener != null) requestListener.onSuccess();
                            new PopupDialog(activity, new Listener() {
                                @Override
                                public void onOk() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }).showSuccess(new MLString("Nice!", "Boa!").toString(), new MLString(("You received " + minutes + " ads-free minutes for watching an ad."), ("Você recebeu " + minutes + " minutos sem anúncios por ter assistido a um anuncio.")).toString(), new MLString("Ok", "Ok").toString());
                        }

                        @Override
                        public void onError() {
                            new PopupDialog(activity, new Listener() {
                                @Override
                                public void onOk() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }).showSuccess(new MLString("Ops!", "Ops!").toString(), new MLString("Something happened while displaying the ad, please try again", "Alguma coisa aconteceu na hora de exibir o anuncio, por favor tente novamente").toString(), new MLString("Ok", "Ok").toString());
                            // The error popup reuses showSuccess with an Ops! title, and it opens
                            // before the caller is told of the failure.
                            if (requestListener != null) requestListener.onError();
                        }
                    });
                } else {
                    // Neither listener method is called on this path, so a caller waiting on
                    // requestListener hears nothing while the ad loads.
                    stopAds.load();
                    System.out.println("FAILED TO LOAD STOP ADS, IS NOT LOADED");
                }
            }

            @Override
            public void onCancel() {

            }
        });
        popupDialog.showMessage(new MLString("Nice!", "Boa!").toString(), new MLString("Would you like to see an ad for " + minutes + " minutes without ads?", "Gostaria de ver um anúncio por " + minutes + " minutos sem anúncios?").toString(), new MLString("Yes", "Sim").toString(), new MLString("No", "Não").toString());
    }

    /**
     * Offers one coin ad to a logged-in user; a user who is not logged in instead gets a prompt
     * that opens the login screen. The coins come from the ad's own reward listener (rewardToCoin
     * for the ads built in createAds), not from this method. The success popup only reports the
     * reward and points the user to the store for a refresh.
     */
    public static void askEarnCoinsAd(final Activity activity, final RewardedInterstitial ad) {
        if (Core.settingsController.userController.isLogged()) {
            new PopupDialog(activity, new Listener() {
                @Override
                public void onOk() {
                    // Even after the isLogged check, requestLogin must return true, or Yes ends
                    // here without showing the ad.
                    if (!Core.settingsController.userController.requestLogin(activity)) {
                        return;
                    }

                    // The outcome dialogs below only inform the user; the coin grant happens in
                    // the reward listener.
                    ad.show(activity, new RequestListener() {
                        @Override
                        public void onSuccess() {
                            new PopupDialog(activity, new Listener() {
                                @Override
                                public void onOk() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }).showSuccess(new MLString("Nice!", "Boa!").toString(), new MLString("You received 5 coins for watching an ad.\nEnter the store to update the quantity", "Você recebeu 5 moedas por ter assistido a um anuncio.\nEntre na loja para atualizar a quantidade").toString(), new MLString("Ok", "Ok").toString());
                        }

                        @Override
                        public void onError() {
                            new PopupDialog(activity, new Listener() {
                                @Override
                                public void onOk() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }).showSuccess(new MLString("Ops!", "Ops!").toString(), new MLString("Something happened while displaying the ad, please try again", "Alguma coisa aconteceu na hora de exibir o anuncio, por favor tente novamente").toString(), new MLString("Ok", "Ok").toString());
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            }).showMessage(new MLString("Nice!", "Boa!").toString(), new MLString("Would you like to see an ad for 5 coins?", "Gostaria de ver um anúncio por 5 moedas?").toString(), new MLString("Yes", "Sim").toString(), new MLString("No", "Não").toString());
        } else {
            new PopupDialog(activity, new Listener() {
                @Override
                public void onOk() {
                    Core.settingsController.userController.openLoginScreen(activity);
                }

                @Override
                public void onCancel() {

                }
            }).showMessage(new MLString("Ops!", "Ops!").toString(), new MLString("You need to be logged into your account to receive the coins, do you want to log in?", "Você precisa estar conectado na sua conta para receber as moedas, quer fazer login?").toString(), new MLString("Yes", "Sim").toString(), new MLString("No", "Não").toString());
        }
    }
}
