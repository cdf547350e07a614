/*
 * Runs the marketplace client: it loads package details into a shared selected package, buys
 * packages and downloads them through one shared Fetch instance, and uploads merchant packages. A
 * successful buy reply becomes a StorePackageDownload in the static downloads list. A permission
 * check then leads to a Fetch request whose file lands inside the project folder. The
 * FetchListener added in onCoreStart finds each download again by its request id, and it drives
 * the snackbar text, the progress callbacks and the import on completion. Merchant uploads run as
 * one serial chain per queued item: metadata post, package file, thumbnail, then each media item,
 * before the next item starts.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.Community.Core.PendingMediaUpload;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.PackageUpload;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreHomeCategory;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackageDownload;
import com.valrerix.enginestable.Activities.Social.User.StoreUserTopBar;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.PackageBuilder.ServiceListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.UploadUriAsync;
import com.valrerix.enginestable.Utils.Post.objects.FUUriParameters;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class StoreCore {
    /**
     * Replaced wholesale by either selectPackage reply handler before listener.openActivity()
     * runs, and set to null by unselectPackage().
     */
    public static StorePackage selectedPackage;
    public static StoreHomeCategory selectedCategory;
    public static StoreUserTopBar userTopBar;

    /**
     * Can be reassigned to null from outside, which is why getFiles() recreates it before use.
     */
    public static List<StorePackage> files = new LinkedList<>();

    /**
     * Each buy reply adds one entry here. Every FetchListener callback below scans this list in
     * order and acts on the first entry whose fetchRequest id equals the event's download id.
     */
    public static List<StorePackageDownload> downloads = new LinkedList<>();
    /**
     * Prefix joined to a random UUID to name each downloaded file.
     */
    public static String tempPackageName = "";
    /**
     * Created lazily by startFetch() and then shared by every download and by the listener added
     * in onCoreStart().
     */
    private static Fetch fetch = null;

    /**
     * Each upload stage gives up when its counter is >= this value before it retries. If a counter
     * starts at zero, a stage gets four attempts in all: failures at 0, 1 and 2 each retry, and
     * the failure at 3 ends that item.
     */
    public static int MAX_UPLOAD_TRIES = 3;
    /**
     * FIFO queue of merchant uploads. They run one at a time, and the head stays in the list until
     * it finishes or fails.
     */
    public static List<PackageUpload> packageUploads = new LinkedList<>();
    /**
     * Set true when executeUploads takes a head item and false only when it finds the queue empty.
     * addPackageUpload relies on it so that a second chain never starts over the same queue.
     */
    private static boolean runningUploads = false;

    /**
     * Same as the full overload with silent false, so the progress dialog is shown once the
     * request is sent.
     */
    public static void buyPackage(final String projectname, final String packid, PopupDialog pd, BuyType buyType, final Context context, final PackageDownloadListener listener) {
        buyPackage(projectname,packid,pd,buyType,context,listener,false);
    }

    /**
     * Chooses a buy endpoint from buyType and login state, and on success turns the reply into a
     * tracked download. The silent flag only suppresses the "Buying package" progress dialog.
     * Errors still reach pd and the listener.
     */
    public static void buyPackage(final String projectname, final String packid, final PopupDialog pd, BuyType buyType, final Context context, final PackageDownloadListener packageDownloadListener, boolean silent) {
        // All three values are needed later: the ids go into the download entry and the request,
        // and the context goes to the network call and the permission check. The listener is not
        // told about this early exit.
        if (projectname == null || packid == null || context == null) {
            if (pd != null) {
                pd.showError("Sorry!", "Could not buy package (project || pack || context = null)", "Ok :<");
            }
            return;
        }
        // One callback object serves whichever of the three endpoints is chosen below, so every
        // reply is expected to carry the same download fields.
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String s) {
                System.out.println(s);

                JSONObject jsonObject = Json.stringToObject(s);
                String downloadToken = Json.getValueFromObject(jsonObject, "download_token");
                String name = Json.getValueFromObject(jsonObject, "name");
                // length arrives as text and is converted with Mathf.stringToLong before being
                // stored on the download.
                String length = Json.getValueFromObject(jsonObject, "length");

                StorePackageDownload pdo = new StorePackageDownload(packid, name, downloadToken, projectname, packageDownloadListener);
                pdo.length = Mathf.stringToLong(length);

                // The entry is listed before the permission check and the enqueue, so it is
                // already in place when Fetch starts reporting events for its request.
                StoreCore.downloads.add(pdo);

                // This starts a chain: INTERNET permission, then verifyForDownload, then for API
                // levels below 23 a storage permission, and finally startDownloadPackage.
                checkPermissionBeforeDownload(pdo, context);

                if (pd != null) {
                    pd.dimiss();
                }
            }

            @Override
            public void processError(String s) {
                System.out.println("ERROR: " + s);

                // PostUtils.checkError gets the dialog and context first. The reply is parsed for
                // error_code and error_message only when it returns something other than 1.
                int code = PostUtils.checkError(s, context, pd);
                if (code != 1) {

                    JSONObject jsonObject = Json.stringToObject(s);

                    String error_code = Json.getValueFromObject(jsonObject, "error_code");
                    String error_message = Json.getValueFromObject(jsonObject, "error_message");

                    if (pd != null) {
                        // The codes shown here pick fixed texts: 0x0005 gives the invalid
                        // credentials message and 0x0002 the bilingual not-enough-coins message.
                        // Any other code is shown raw as "code:message".
                        if (error_code.equals("0x0005")) {
                            pd.showError("Ops!", "Invalid credentials", "Got it");
                        } else if (error_code.equals("0x0002")) {
                            pd.showError("Ops!", new MLString("Seems like you have not enough coins", "Parece que você não tem moedas suficientes").toString(), "Got it");
                        } else {
                            pd.showError("Sorry", error_code + ":" + error_message, "Got it");
                        }
                    }

                }

                // This runs whatever checkError returned and whether or not a dialog exists, so a
                // caller without pd still learns of the failure.
                if (packageDownloadListener != null) {
                    packageDownloadListener.onError();
                }
            }
        });

        // Three endpoints are used. SingleUsage sends a logged-in user to buyPack.php with a token
        // and others to buyPackNotLogged.php with pack_id only. AcessUsage requires login and uses
        // buyPackAccessUsage.php.
        if (buyType == BuyType.SingleUsage) {

            //IF LOGGED
            if (Core.settingsController.userController.isLogged()) {
                Map<String, String> param = new HashMap<String, String>() {{
                    put("pack_id", packid);
                }};
                // The user's post token entries are merged into the same map as pack_id, so both
                // go out in one request.
                param.putAll(Core.settingsController.userController.getPostToken(context));

                postAsync.execute(new PostParameters(
                        Core.settingsController.serverPreferences.getUrl(
                                "backend/view/packageStore/",
                                "buyPack.php"
                        ), param, context));

            } else {
                //IF NOT LOGGED
                Map<String, String> param = new HashMap<String, String>() {{
                    put("pack_id", packid);
                }};

                postAsync.execute(new PostParameters(
                        Core.settingsController.serverPreferences.getUrl(
                                "backend/view/packageStore/",
                                "buyPackNotLogged.php"
                        ), param, context));

            }


        } else if (buyType == BuyType.AcessUsage) {

            //IF LOGGED
            if (Core.settingsController.userController.isLogged()) {
                Map<String, String> param = new HashMap<String, String>() {{
                    put("pack_id", packid);
                }};
                param.putAll(Core.settingsController.userController.getPostToken(context));

                postAsync.execute(new PostParameters(
                        Core.settingsController.serverPreferences.getUrl(
                                "backend/view/packageStore/",
                                "buyPackAccessUsage.php"
                        ), param, context));

            } else {
                // A failing toast is swallowed so that the login screen below still opens.
                try {
                    Toast.makeText(context, "Please login to download packages", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                // No request is sent on this path and the method returns, so neither the progress
                // dialog nor any listener callback follows.
                Core.settingsController.userController.openLoginScreen(context);
                return;
            }
        }

        // Only reached after a request was executed, because the one path that sends nothing has
        // already returned.
        if (!silent) {
            if (pd != null) {
                pd.showProgress("Going on!", "Buying package");
            }
        }
    }

    /**
     * Repeats itself from the denial dialog's Try again button. Each denial shows a new dialog,
     * and the chain only moves on once the permission is granted.
     */
    public static void checkPermissionBeforeDownload(StorePackageDownload download, Context context) {
        Dexter.withContext(context).withPermission(Manifest.permission.INTERNET)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        verifyForDownload(download, context);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        SweetAlertDialog pd = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        pd.setTitleText("Ops!")
                                .setContentText("We need ethernet permission")
                                .setConfirmText("Try again")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pd.dismissWithAnimation();

                                        checkPermissionBeforeDownload(download, context);
                                    }
                                }).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continues the request straight away instead of showing a rationale
                        // first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * From API level 23 (M) the download starts at once. Older levels first ask for
     * WRITE_EXTERNAL_STORAGE through askDownloadPermission.
     */
    public static void verifyForDownload(StorePackageDownload download, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startDownloadPackage(download, context);

        } else {

            askDownloadPermission(download, context);

        }
    }

    /**
     * Builds a Fetch request from the download token and stores the request, full path and file
     * name on the download before enqueuing it.
     */
    public static void startDownloadPackage(final StorePackageDownload download, final Context context) {
        if (download == null) {
            return;
        }

        Context cont = context;
        // A null context is replaced by the main page's context, because the project location and
        // Fetch setup below both need one.
        if (cont == null) {
            cont = Main.pageToMainListener.getContext();
        }

        String url = Core.settingsController.serverPreferences.getPackageDownload(download.token);

        // The file goes into the project's "/_EDITOR/STR/PF/" folder, which is why the buy must
        // carry a project name.
        String dir = ProjectController.getProjectLocation(download.project, cont) + "/_EDITOR/STR/PF/";

        // The random UUID makes each download path distinct. With tempPackageName "pkg_", the name
        // is "pkg_" followed by a fresh UUID, so two buys of the same package never share a file.
        String filename = StoreCore.tempPackageName + StringUtils.randomUUID();
        Request request = new Request(url, dir + filename);

        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        // The request is stored before enqueue, because the FetchListener finds this download by
        // comparing fetchRequest.getId() with each event's id.
        download.fetchRequest = request;
        download.filepath = dir + filename;
        download.filename = filename;

        // Makes sure the shared Fetch exists even if onCoreStart has not run. Without that
        // listener, though, the queued download updates none of the entries here.
        startFetch(cont);

        // Both enqueue callbacks only log. State, snackbar and import changes all come from the
        // FetchListener in onCoreStart.
        fetch.enqueue(request,
                result -> {
                    System.out.println("Download added");
                },
                error -> {
                    System.out.println("Download failed");
                });
    }

    /**
     * Same loop as checkPermissionBeforeDownload, but for WRITE_EXTERNAL_STORAGE. It is reached
     * only below API level 23, and a grant goes straight to startDownloadPackage.
     */
    private static void askDownloadPermission(StorePackageDownload download, Context context) {
        Dexter.withContext(context).withPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        startDownloadPackage(download, context);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        SweetAlertDialog pd = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        pd.setTitleText("Ops!")
                                .setContentText("We can't write external storage")
                                .setConfirmText("Try again")
                                .setConfirmClickListener(sweetAlertDialog -> {
                                    pd.dismissWithAnimation();

                                    askDownloadPermission(download, context);
                                }).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Sets up download tracking once at start-up. It registers a receiver for DownloadManager
     * completion broadcasts, then creates the shared Fetch and adds the listener that ties Fetch
     * events to the downloads list.
     */
    public static void onCoreStart(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    try {
                        for (StorePackageDownload download : downloads) {
                            long download_a = download.requestID;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // fetch must exist before addListener is called on it below.
        startFetch(context);

        // One listener serves every download. Each callback that changes state first finds the
        // matching StorePackageDownload by request id and stops at the first match.
        fetch.addListener(new FetchListener() {
            @Override
            public void onWaitingNetwork(@NotNull Download download) {
                System.out.println("On onWaitingNetwork " + download.getId());
            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {
                System.out.println("On Started " + download.getId());
            }

            @Override
            public void onQueued(@NotNull Download download, boolean b) {
                System.out.println("On Added " + download.getId());

                // When a request is queued, its download gets a snackbar message that does not
                // auto-cancel and moves to Downloading. Later callbacks edit that same message.
                for (StorePackageDownload spdownload : downloads) {
                    if (spdownload.fetchRequest.getId() == download.getId()) {
                        try {
                            spdownload.snackMessage = new SnackMessage(
                                    new MLString(
                                            "Downloading " + spdownload.storeName,
                                            "Baixando " + spdownload.storeName
                                    ).toString(),
                                    Main.pageToMainListener.getContext().getString(R.string.activity_marketplace_snackbarnotclose),
                                    R.drawable.pack_shadow,
                                    R.color.snackbar_yellow,
                                    SnackMessage.Time.NO_AUTO_CANCEL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        spdownload.downloadState = StorePackageDownload.State.Downloading;

                        SnackCore.addMessage(spdownload.snackMessage);
                        break;
                    }
                }
            }

            @Override
            public void onAdded(@NotNull Download download) {
                System.out.println("On Added " + download.getId());

            }

            @Override
            public void onCancelled(@NotNull Download download) {

            }

            @Override
            public void onRemoved(@NotNull Download download) {

            }

            @Override
            public void onCompleted(@NotNull Download completedDownload) {
                // On completion the snackbar text switches to "importing", and doImport then
                // reports back through ImportListener.
                for (StorePackageDownload spdownload : StoreCore.downloads) {
                    if (spdownload.fetchRequest.getId() == completedDownload.getId()) {
                        // This string comes from the context passed to onCoreStart, while the
                        // import and the result texts use the main page's context.
                        spdownload.snackMessage.tittle = context.getString(R.string.activity_marketplace_importingpackage) + " " + spdownload.storeName;
                        SnackCore.refreshMessage(spdownload.snackMessage);

                        spdownload.doImport(Main.pageToMainListener.getContext(), new ImportListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    spdownload.snackMessage.tittle = spdownload.storeName + " " + Main.pageToMainListener.getContext().getString(R.string.activity_marketplace_succespackage);
                                    // Switching to SHORT lets the message close on its own, since
                                    // it was created with NO_AUTO_CANCEL.
                                    spdownload.snackMessage.time = SnackMessage.Time.SHORT;

                                    SnackCore.refreshMessage(spdownload.snackMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError() {
                                try {
                                    // The error path also switches to SHORT, so the failure text
                                    // closes on its own like the success text.
                                    spdownload.snackMessage.tittle = "An error (0x001) occurred while importing package (" + spdownload.storeName + ")";
                                    spdownload.snackMessage.time = SnackMessage.Time.SHORT;

                                    SnackCore.refreshMessage(spdownload.snackMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    }
                }

            }

            @Override
            public void onProgress(@NotNull Download download, long l, long l1) {

            }

            @Override
            public void onPaused(@NotNull Download download) {

            }

            @Override
            public void onDeleted(@NotNull Download download) {

            }

            @Override
            public void onResumed(@NotNull Download download) {

            }

            @Override
            public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                System.out.println("On Error " + download.getId() + " " + error.name());
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {
                // Takes the percentage from the updated block and copies it to the download entry,
                // the snackbar title and the caller's listener. For example, 42 gives "Downloading
                // <name> 42%" in English and "Baixando <name> 42%" in Portuguese.
                System.out.println("On onDownloadBlockUpdated " + downloadBlock.getDownloadedBytes() + " / " + i + " " + downloadBlock.getProgress() + "%");

                int progress = downloadBlock.getProgress();

                for (StorePackageDownload spdownload : downloads) {
                    if (spdownload.fetchRequest.getId() == download.getId()) {
                        spdownload.progress = progress;
                        spdownload.snackMessage.tittle = new MLString(
                                "Downloading " + spdownload.storeName + " " + progress + "%",
                                "Baixando " + spdownload.storeName + " " + progress + "%"
                        ).toString();
                        SnackCore.refreshMessage(spdownload.snackMessage);

                        if (spdownload.packageDownloadListener != null) {
                            // The listener comes from the buy call, so progress for a download
                            // reaches whoever started that buy.
                            spdownload.packageDownloadListener.onProgress(progress);
                        }

                        break;
                    }
                }
            }
        });

    }

    /**
     * Lazily creates the single Fetch instance with a concurrent download limit of 99. Later calls
     * keep the first instance and ignore their own context.
     */
    private static void startFetch(Context context) {
        if (fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                    .setDownloadConcurrentLimit(99)
                    .build();

            fetch = Fetch.Impl.getInstance(fetchConfiguration);
        }
    }

    /**
     * Delegates using the package's id.
     */
    public static void selectPackage(StorePackage p, Context context, PackageInfoListener listener) {
        selectPackage(p.getId(), context, listener);
    }

    /**
     * Loads full package details into selectedPackage and then calls listener.openActivity. A null
     * id returns without calling the listener.
     */
    public static void selectPackage(String packID, final Context context, PackageInfoListener listener) {
        if (packID == null) {
            return;
        }

        //IF IS LOGGED
        if (Core.settingsController.userController.isLogged()) {
            PostAsync postAsync = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String s) {
                    System.out.println(s);

                    JSONObject jsonObject = Json.stringToObject(s);
                    // Names and descriptions pair English and Portuguese values through MLString.
                    // The access-usage price is parsed with -1 as the second argument to
                    // Mathf.stringToInt, the same form used with 0 for own.
                    StoreCore.selectedPackage = new StorePackage(
                            Json.getValueFromObject(jsonObject, "pack_id"),
                            new MLString(
                                    Json.getValueFromObject(jsonObject, "name"),
                                    Json.getValueFromObject(jsonObject, "name_pt")

                            ).toString(),
                            Mathf.stringToInt(Json.getValueFromObject(jsonObject, "price_magiccoins")),
                            Mathf.stringToInt(Json.getValueFromObject(jsonObject, "price_acessusage_mc"), -1),
                            Json.getValueFromObject(jsonObject, "tags"),
                            Json.getValueFromObject(jsonObject, "download_quantity"),
                            Json.getValueFromObject(jsonObject, "created_at"),

                            new MLString(
                                    Json.getValueFromObject(jsonObject, "description"),
                                    Json.getValueFromObject(jsonObject, "description_pt")

                            ).toString(),
                            Json.getValueFromObject(jsonObject, "sent_by_user_id"),
                            Json.getValueFromObject(jsonObject, "sent_by_username"),
                            Json.getValueFromObject(jsonObject, "min_version"),
                            Json.getValueFromObject(jsonObject, "promotion"),
                            Json.getValueFromObject(jsonObject, "promotion_usageaccess"),
                            Mathf.stringToInt(

                                    Json.getValueFromObject(jsonObject, "own")

                                    , 0)
                    );

                    if (listener != null) {
                        listener.openActivity();
                    }
                }

                @Override
                public void processError(String s) {
                    System.out.println(s);

                    // checkError is given no dialog, so any message shown depends on the context
                    // alone. The listener's onError follows every time.
                    int code = PostUtils.checkError(s, context, null);

                    if (listener != null) {
                        listener.onError();
                    }
                }
            });

            Map<String, String> param = new HashMap<String, String>() {{
                put("pack_id", packID);
            }};
            param.putAll(Core.settingsController.userController.getPostToken(context));

            postAsync.execute(new PostParameters(
                    Core.settingsController.serverPreferences.getUrl(
                            "backend/view/packageStore/",
                            "getPackInfo.php"
                    ), param, context));
        } else {
            PostAsync postAsync = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String s) {
                    System.out.println(s);

                    JSONObject jsonObject = Json.stringToObject(s);
                    // Built from the same fields as the logged-in handler, except own, which is
                    // fixed at 0 here because no user is known.
                    StoreCore.selectedPackage = new StorePackage(
                            Json.getValueFromObject(jsonObject, "pack_id"),
                            new MLString(
                                    Json.getValueFromObject(jsonObject, "name"),
                                    Json.getValueFromObject(jsonObject, "name_pt")

                            ).toString(),
                            Mathf.stringToInt(Json.getValueFromObject(jsonObject, "price_magiccoins")),
                            Mathf.stringToInt(Json.getValueFromObject(jsonObject, "price_acessusage_mc"), -1),
                            Json.getValueFromObject(jsonObject, "tags"),
                            Json.getValueFromObject(jsonObject, "download_quantity"),
                            Json.getValueFromObject(jsonObject, "created_at"),

                            new MLString(
                                    Json.getValueFromObject(jsonObject, "description"),
                                    Json.getValueFromObject(jsonObject, "description_pt")

                            ).toString(),
                            Json.getValueFromObject(jsonObject, "sent_by_user_id"),
                            Json.getValueFromObject(jsonObject, "sent_by_username"),
                            Json.getValueFromObject(jsonObject, "min_version"),
                            Json.getValueFromObject(jsonObject, "promotion"),
                            Json.getValueFromObject(jsonObject, "promotion_usageaccess"),
                            0
                    );

                    if (listener != null) {
                        listener.openActivity();
                    }
                }

                @Override
                public void processError(String s) {
                    System.out.println(s);

                    // Handled the same way as the logged-in error path.
                    int code = PostUtils.checkError(s, context, null);

                    if (listener != null) {
                        listener.onError();
                    }
                }
            });

            Map<String, String> param = new HashMap<String, String>() {{
                put("pack_id", packID);
            }};

            postAsync.execute(new PostParameters(
                    Core.settingsController.serverPreferences.getUrl(
                            "backend/view/packageStore/",
                            "getPackInfoNotLogged.php"
                    ), param, context) );
        }
    }

    public static void unselectPackage() {
        // Clears the shared selection set by selectPackage.
        selectedPackage = null;
    }

    /**
     * Recreates the list if it has been set to null, so callers always get a usable list.
     */
    public static List<StorePackage> getFiles() {
        if (files == null) {
            files = new LinkedList<>();
        }
        return files;
    }

    public static void exitStore() {

    }

    public static void delete() {
        // Goes through getFiles() so that clearing works even after files was set to null.
        getFiles().clear();

    }

    /**
     * Chooses the endpoint in buyPackage. AcessUsage is the only type that requires login.
     */
    public enum BuyType {
        SingleUsage,
        AcessUsage
    }

    /**
     * Lazily recreates the queue if it is null, so every queue access below goes through this
     * method.
     */
    public static List<PackageUpload> getPackageUploads() {
        if (packageUploads == null) {
            packageUploads = new LinkedList<>();
        }
        return packageUploads;
    }

    /**
     * Appends to the queue and starts the chain only when none is running. Otherwise the running
     * chain reaches this item when it calls executeUploads after its current head finishes.
     */
    public static void addPackageUpload(PackageUpload upload, Context context) {
        getPackageUploads().add(upload);

        if (!runningUploads) {
            executeUploads(context);
        }
    }

    /**
     * Sends the head item's metadata to postPackage.php. Success stores the returned id and moves
     * to the file upload. Failure removes the item, tells its listener and moves on to the next
     * item.
     */
    public static void executeUploads(Context context) {
        if (getPackageUploads().size() > 0) {
            runningUploads = true;
            // The head is read, not removed. It leaves the queue in processError() below, when a
            // file or thumbnail upload gives up, or in the final branch of uploadMedias().
            final PackageUpload currentUpload = getPackageUploads().get(0);

            PostAsync postAsync = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String result) {

                    System.out.println("Post result:" + result);

                    // This server id is what uploadPackage, uploadThumb and uploadMedias send to
                    // tie the files to this post.
                    final String id = Json.getValueFromObject(Json.stringToObject(result), "id");

                    currentUpload.setUploadedToID(id);
                    currentUpload.setRequestReturn(1);

                    uploadPackage(currentUpload, context);
                }

                @Override
                public void processError(String s) {
                    System.out.println("ERROR: " + s);
                    // Marks the item as failed, using 2 here against the 1 set on success above.
                    currentUpload.setRequestReturn(2);

                    getPackageUploads().remove(currentUpload);

                    int code = PostUtils.checkError(s, context, null);
                    if (code != 1) {
                        JSONObject in = Json.stringToObject(s);
                        String error_code = Json.getValueFromObject(in, "error_code");
                        String error_message = Json.getValueFromObject(in, "error_message");

                    }
                    if (currentUpload.getListener() != null) {
                        currentUpload.getListener().onError("Requestt: " + s);
                    }
                    // Moves on to the next queued item, or ends the chain and shows the finished
                    // toast when none is left.
                    executeUploads(context);
                }
            });

            Map<String, String> params = new HashMap<String, String>() {{
                put("name", currentUpload.getTittle());
                put("name_pt", currentUpload.getTittle_pt());
                put("description", currentUpload.getDescription());
                put("description_pt", currentUpload.getDescription_pt());
                // Counted before any media is sent, because uploadMedias later shrinks this list.
                // Three images give "3".
                put("imgQuantity", "" + currentUpload.getMediaList().size());
                put("cost", "" + currentUpload.getPrice());
                put("categories", "" + currentUpload.getCategories());
            }};
            // Token entries are merged into the metadata map so the post goes out as the logged-in
            // merchant.
            params.putAll(Core.settingsController.userController.getPostToken(context));

            postAsync.execute(new PostParameters(
                    Core.settingsController.serverPreferences.getUrl(
                            "backend/view/packageStore/merchant/",
                            "postPackage.php"
                    ), params, context));
        } else {
            // Reached after the last item ends, whether it succeeded or failed, and also when
            // called with an empty queue. The same toast appears in every case.
            runningUploads = false;
            Toast.makeText(context, "Upload finished, waiting approval", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the package file to uploadPackage.php with the server id. Success moves on to
     * uploadThumb, and each failure either retries the whole upload or ends the item.
     */
    public static void uploadPackage(final PackageUpload postUpload, final Context context) {
        PostInterface postInterface = new PostInterface() {
            @Override
            public void processFinish(String result) {
                System.out.println("UPLOAD PACKAGE RESULT " + result);

                uploadThumb(postUpload, context);
            }

            @Override
            public void processError(String s) {
                // Once the limit is reached, the listener gets onError and the chain does not go
                // on to the thumbnail; the upload leaves the queue and the next one starts.
                if (postUpload.getUploadPackageTries() >= MAX_UPLOAD_TRIES) {
                    System.out.println("PACKAGE COULD NOT BE UPLOADED");
                    if (postUpload.getListener() != null) {
                        postUpload.getListener().onError("PackageUpload: " + s);
                    }
                    getPackageUploads().remove(postUpload);
                    executeUploads(context);
                } else {
                    // Each retry builds a new UploadUriAsync for the same URI and id, and the
                    // counter stored on the upload carries across the attempts.
                    postUpload.addUploadPackgeTries();
                    uploadPackage(postUpload, context);
                }
                // Logging and error parsing run after either branch, so they come after the retry
                // or the next item has already started.
                System.out.println("UPLOAD PACKAGE RESULT ERRROR " + s);
                JSONObject out = Json.stringToObject(s);
                if (Json.getValueFromObject(out, "error_code").equals("0x0005")) {
                    //invalid credentials
                }
            }
        };

        System.out.println("Requesting upload of " + postUpload.getUploadedToID());
        // The ServiceListener given below does nothing. Every outcome is handled through
        // postInterface.
        UploadUriAsync uploadUriAsync = new UploadUriAsync(postInterface);
        uploadUriAsync.execute(new FUUriParameters(
                postUpload.getPackageUri(),
                Core.settingsController.serverPreferences.getUrl(
                        "backend/view/packageStore/merchant/",
                        "uploadPackage.php"
                ), new String[]{
                "id=" + postUpload.getUploadedToID(),
        },
                new ServiceListener() {
                    @Override
                    public void onProgressChange(int progress, int max) {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSucess() {
                    }
                }, context));
    }

    /**
     * Sends the item's thumbnail to uploadThumb.php with the server id, and success moves on to
     * the media stage. Its retry counter sits on the thumbnail's own media object, apart from the
     * package counter.
     */
    public static void uploadThumb(final PackageUpload postUpload, final Context context) {
        final PendingMediaUpload mediaUpload = postUpload.getThumbnail();

        PostInterface postInterface = new PostInterface() {
            @Override
            public void processFinish(String result) {
                System.out.println("UPLOAD THUMB RESULT " + result);

                uploadMedias(postUpload, context);
            }

            @Override
            public void processError(String s) {
                // When the limit is reached, the listener is told and the media stage is not
                // reached. The upload leaves the queue and the next one starts.
                if (mediaUpload.getUploadTries() >= MAX_UPLOAD_TRIES) {
                    System.out.println("THUMB COULD NOT BE UPLOADED");
                    if (postUpload.getListener() != null) {
                        postUpload.getListener().onError("Thumbnail: " + s);
                    }
                    getPackageUploads().remove(postUpload);
                    executeUploads(context);
                } else {
                    mediaUpload.addUploadTries();
                    uploadThumb(postUpload, context);
                }
                System.out.println("UPLOAD THUMB RESULT ERRROR " + s);
                JSONObject out = Json.stringToObject(s);
                if (Json.getValueFromObject(out, "error_code").equals("0x0005")) {
                    //invalid credentials
                }
            }
        };

        UploadUriAsync uploadUriAsync = new UploadUriAsync(postInterface);
        // The thumbnail is sent with no ServiceListener, unlike the package file upload.
        uploadUriAsync.execute(new FUUriParameters(
                mediaUpload.getUri(),
                Core.settingsController.serverPreferences.getUrl(
                        "backend/view/packageStore/merchant/",
                        "uploadThumb.php"
                ), new String[]{
                "id=" + postUpload.getUploadedToID(),
        },
                null, context));
    }

    /**
     * Uploads media one at a time from the head of the list. When the list is empty it reports
     * success, removes the item from the queue and starts the next.
     */
    public static void uploadMedias(final PackageUpload postUpload, final Context context) {
        if (postUpload.getMediaList().size() > 0) {

            // Only the head is sent. It leaves the list once its upload succeeds or once it has
            // used up its tries.
            final PendingMediaUpload mediaUpload = postUpload.getMediaList().get(0);

            PostInterface postInterface = new PostInterface() {
                @Override
                public void processFinish(String result) {
                    System.out.println("UPLOAD RESULT " + result + " pending " + (postUpload.getMediaList().size() - 1));

                    // Removing the sent item shrinks the list, so the log above reports size minus
                    // one as still pending.
                    postUpload.getMediaList().remove(mediaUpload);

                    uploadMedias(postUpload, context);
                }

                @Override
                public void processError(String s) {
                    // Unlike the file and thumbnail stages, a media item that runs out of tries is
                    // dropped and the chain goes on. With two images where the first fails four
                    // times, the listener gets onError("Media: ...") and then onSucess after the
                    // second image is sent.
                    if (mediaUpload.getUploadTries() >= MAX_UPLOAD_TRIES) {
                        System.out.println("IMAGE COULD NOT BE UPLOADED");

                        postUpload.getMediaList().remove(mediaUpload);

                        if (postUpload.getListener() != null) {
                            postUpload.getListener().onError("Media: " + s);
                        }
                    } else {
                        mediaUpload.addUploadTries();
                    }

                    // Runs after either branch: it retries the same head if the item was kept, or
                    // moves to the next media item if it was dropped.
                    uploadMedias(postUpload, context);
                    System.out.println("UPLOAD RESULT ERRROR " + s);
                    JSONObject out = Json.stringToObject(s);
                    if (Json.getValueFromObject(out, "error_code").equals("0x0005")) {
                        //invalid credentials
                    }
                }
            };

            UploadUriAsync uploadUriAsync = new UploadUriAsync(postInterface);
            // The media endpoint takes the server id as postid, plus the item's video link, which
            // is sent even for image uploads.
            uploadUriAsync.execute(new FUUriParameters(
                    mediaUpload.getUri(),
                    Core.settingsController.serverPreferences.getUrl(
                            "backend/view/packageStore/merchant/",
                            "uploadImage.php"
                    ), new String[]{
                    "postid=" + postUpload.getUploadedToID(),
                    "videolink=" + mediaUpload.getVideoLink(),
            },
                    null, context));
        } else {
            // onSucess runs here even if some media were dropped and already reported through
            // onError.
            if (postUpload.getListener() != null) {
                postUpload.getListener().onSucess();
            }

            // The item leaves the queue only after its listener is notified, and then the next
            // queued item starts.
            getPackageUploads().remove(postUpload);
            executeUploads(context);
        }
    }
}
