/*
 * Runs a package build as an Android foreground service, driven by intents that carry a start or
 * stop action. On start, a compilation already packed (status 2) goes straight to upload.
 * Otherwise a chain of steps runs, and each step calls one Core.packageBuilder operation and moves
 * on only from its success callback, so the steps run strictly in order. In most steps an error
 * only shows an error label and starts nothing further. Progress is shown by re-posting
 * notification id 1, through a channel on Android O and later, or through the shared builder field
 * below O. The shared pending compilation gets status 2 after packing, 3 after upload and -1 after
 * a failed upload, and it is saved each time.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.PendingCompilation;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.R;

public class BuilderService extends Service {
    /**
     * Tag for every log line this service writes.
     */
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    /**
     * Callers set one of these two strings as the intent action; onStartCommand matches it
     * exactly.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * These four are filled by createNotificationChannel on Android O and later. Every progress
     * update reads channelId and resultPendingIntent, so the channel must be created before any
     * update runs.
     */
    String channelId;
    String channelName;
    PendingIntent resultPendingIntent;
    NotificationChannel notificationChannel;

    /**
     * Used only as the denominator of the step labels. Each step writes its own numerator as a
     * literal, e.g. "3/12 Copy project files".
     */
    private static final int maxSteps = 12;

    /**
     * Used only below Android O. startForegroundService or showCancelableNotification creates it,
     * and updateContentText restyles and re-posts it.
     */
    NotificationCompat.Builder builder;

    /**
     * Binding is not supported and throws, so clients must start the service with an action
     * intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Logging every time the service is started.
        super.onCreate();
        Log.d(TAG_FOREGROUND_SERVICE, "My foreground service onCreate().");
    }

    // By using this method, we can receive data from the activity. From the received
    // data we will check the desired action. It may start the foreground service
    // or stop the foreground service.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a null action or an unknown action does nothing. If the system restarts
        // the service with a null intent, no build starts.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        startForegroundService();
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        stopForegroundService();
                        break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundService() {
        Log.d(TAG_FOREGROUND_SERVICE, "Start foreground service.");
        // Set when an upload is resumed, so that the build chain is not also started.
        boolean recreate = false;

        // On O and later the channel method also calls startForeground. Below O, a notification is
        // built here with a full-screen intent and posted the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(Core.notifications.packageBuilderCI, Core.notifications.packageBuilderCN);
        } else {
            Intent notificationIntent = new Intent(this, EditorActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
            // Kept in the field so that later updateContentText calls below O can restyle this
            // same notification.
            builder = new NotificationCompat.Builder(this);

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle("Coping precompiled files");
            bigText.bigText("Building " + Core.projectController.getLoadedProjectName());
            builder.setStyle(bigText);
            // Add as notification
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.fire);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setFullScreenIntent(intent, true);

            // Id 1 is shared by every progress update, so each later post replaces this one
            // instead of adding a new notification.
            startForeground(1, builder.build());
        }

        // A compilation already packed (status 2) only needs to be uploaded
        if(Core.packageBuilder.pendingCompilation != null){
            if(Core.packageBuilder.pendingCompilation.status == 2){
                doUploadStep();
                // A status other than 2 falls through to a fresh build below.
                recreate = true;
            }
        }

        if(!recreate){
            // A fresh build needs a non-null pendingCompilation, because doStepPrepare writes into
            // it at once.
            doStepPrepare();
        }
    }

    /**
     * Clears leftover build files before copying. Both success and error continue to doStep0, so a
     * failed cleanup never stops the build.
     */
    private void doStepPrepare(){
        updateContentText("Deleting builder files");

        // Recorded before the build starts, so the upload notices can still name the project, e.g.
        // in the error title "MarketPlace - Cloud build - " plus the name.
        Core.packageBuilder.pendingCompilation.localProjectName = Core.projectController.getLoadedProjectName();
        Core.packageBuilder.deleteBuildFiles(new ServiceListener() {
            @Override
            public void onSucess() {
                updateContentText("Done");
                doStep0();
            }

            @Override
            public void onError() {
                doStep0();
            }

            @Override
            public void onProgressChange(int current, int total) {
                updateContentText("Preparing " + current + " files");
            }
        }, this);
    }

    /**
     * Steps 0 and 1 do no work and just pass control on, which is why the first numbered label is
     * 3/12.
     */
    private void doStep0(){
        doStep1();
    }

    private void doStep1(){
        doStep2();
    }

    /**
     * Copies the whole project. Only success continues the chain; on error the foreground
     * notification stays up with the "3/12 Error" label.
     */
    private void doStep2(){
        updateContentText("3/" + maxSteps + " Copy project files");

        Core.packageBuilder.copyEntireProject(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep3();
            }

            @Override
            public void onError() {
                updateContentText("3/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
                // Only the current count is shown here; the total is ignored.
                updateContentText("3/" + maxSteps + " Copying " + current);
            }
        }, this);
    }

    private void doStep3(){
        // Deletes initial files and shows progress as "current / total", e.g. "4/12 Deleting 3 /
        // 10".
        updateContentText("4/" + maxSteps + " Deleting unecessary");

        Core.packageBuilder.deleteInitialFiles(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep4();
            }

            @Override
            public void onError() {
                updateContentText("4/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
                updateContentText("4/" + maxSteps + " Deleting " + current + " / " + total);
            }
        }, this);
    }

    private void doStep4(){
        // Reports no progress, so the label stays as set here until the operation ends.
        updateContentText("5/" + maxSteps +" Preparing world zero");

        Core.packageBuilder.moveWorldZero(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep5();
            }

            @Override
            public void onError() {
                updateContentText("5/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
            }
        }, this);
    }

    private void doStep5(){
        // The file renaming that follows starts only after this reports success.
        updateContentText("6/" + maxSteps +" Constructing dictionary");

        Core.packageBuilder.generateDictionary(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep51();
            }

            @Override
            public void onError() {
                updateContentText("6/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {

            }
        }, this);
    }

    private void doStep51(){
        // Continues to the usage renaming only on success.
        updateContentText("7/" + maxSteps + " Renaming files");

        Core.packageBuilder.renameFilesFromDic(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep52();
            }

            @Override
            public void onError() {
                updateContentText("7/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {

            }
        }, this);
    }

    private void doStep52(){
        // Rewrites file paths, and only after the renaming has succeeded.
        updateContentText("8/" + maxSteps + " Renaming usages");

        Core.packageBuilder.changeFilePaths(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep53();
            }

            @Override
            public void onError() {
                updateContentText("8/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
            }
        }, this);
    }

    private void doStep53(){
        // Copies the runtime once the paths have been rewritten.
        updateContentText("8/" + maxSteps + " Copying java runtime");

        Core.packageBuilder.copyJavaRuntime(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep54();
            }

            @Override
            public void onError() {
                updateContentText("8/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
            }
        }, this);
    }

    private void doStep54(){
        // Folder removal runs after all copying and renaming steps.
        updateContentText("9/" + maxSteps + " Deleting Folders");

        Core.packageBuilder.deleteEmptyFolders(new ServiceListener() {
            @Override
            public void onSucess() {
                doStep55();
            }

            @Override
            public void onError() {
                updateContentText("9/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {

            }
        }, this);
    }

    private void doStep55(){
        // Runs two operations under the 10/12 label; the second starts only from the first one's
        // success callback.
        updateContentText("10/" + maxSteps + " Deleting unused filed");

        Core.packageBuilder.deleteUnusedFromDic(new ServiceListener() {
            @Override
            public void onSucess() {
                // Inside an anonymous listener, plain this would be the listener, so the service
                // is passed as BuilderService.this.
                Core.packageBuilder.deleteFilesNotSupportedOnApks(new ServiceListener() {
                    @Override
                    public void onSucess() {
                        doStep6();
                    }

                    @Override
                    public void onError() {
                        updateContentText("10/" + maxSteps + " Error");
                    }

                    @Override
                    public void onProgressChange(int current, int total) {}
                }, BuilderService.this);
            }

            @Override
            public void onError() {
                updateContentText("10/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
            }
        }, this);
    }

    private void doStep6(){
        // Shows compression progress as "current / total", e.g. "11/12 Copying 40 / 120".
        updateContentText("11/" + maxSteps + " Preparing ZIP");

        Core.packageBuilder.compressZip(new ServiceListener() {
            @Override
            public void onSucess() {
                updateContentText("11/" + maxSteps + " Done");
                doLastStep();
            }

            @Override
            public void onError() {
                updateContentText("11/" + maxSteps + " Error");
            }

            @Override
            public void onProgressChange(int current, int total) {
                updateContentText("11/" + maxSteps + " Copying " + current  + " / " + total);
            }
        }, this);
    }

    private void doLastStep(){
        // Both outcomes set status 2, save it and go on to upload, so a failed cleanup does not
        // block the upload. Because status 2 is saved, a later start resumes at the upload step.
        updateContentText("12/" + maxSteps + " Deleting builder files");

        Core.packageBuilder.deleteBuildFiles(new ServiceListener() {
            @Override
            public void onSucess() {
                Core.packageBuilder.pendingCompilation.status = 2;
                PendingCompilation.save(Core.packageBuilder.pendingCompilation);
                doUploadStep();
            }

            @Override
            public void onError() {
                updateContentText("12/" + maxSteps + " Error!");
                Core.packageBuilder.pendingCompilation.status = 2;
                PendingCompilation.save(Core.packageBuilder.pendingCompilation);
                doUploadStep();
            }

            @Override
            public void onProgressChange(int current, int total) {
            }
        }, this);
    }

    private void doUploadStep(){
        // The upload labels use a two-part form: the first argument is the main line and the
        // second is the subtitle.
        updateContentText("Uploading assets", "MarketPlace - Cloud build");
        // Both outcomes save the new status before leaving the foreground. A result notice is
        // posted under its own id and so stays after the progress notification is removed.
        Core.packageBuilder.startUpload(Core.packageBuilder.pendingCompilation, new ServiceListener() {
            @Override
            public void onSucess() {
                Core.packageBuilder.pendingCompilation.status = 3;
                PendingCompilation.save(Core.packageBuilder.pendingCompilation);
                showCancelableNotification("Sent! we will notify you when the process is over.", "MarketPlace - you can check progress on app.");
                stopForegroundService();
            }

            @Override
            public void onError() {
                showCancelableNotification("Error uploading assets, please check the app.", "MarketPlace - Cloud build - " + Core.packageBuilder.pendingCompilation.localProjectName);
                Core.packageBuilder.pendingCompilation.status = -1;
                PendingCompilation.save(Core.packageBuilder.pendingCompilation);
                stopForegroundService();
            }

            @Override
            public void onProgressChange(int current, int total) {
                // A progress value of 0 shows a starting message. Any other value is followed by
                // "MB", e.g. 12 gives "Uploading asssets 12MB don't panic if it seems stuck".
                if(current == 0)
                updateContentText("Starting to upload assets", "MarketPlace - Cloud build - " + Core.packageBuilder.pendingCompilation.localProjectName);
                else
                updateContentText("Uploading asssets " + current + "MB don't panic if it seems stuck", "MarketPlace - Cloud build - " + Core.packageBuilder.pendingCompilation.localProjectName);

            }
        }, this);
    }

    /**
     * Below O this reuses the builder field created in startForegroundService or
     * showCancelableNotification. Clearing the full-screen intent keeps it only on the first
     * post.
     */
    public void updateContentText(String newContent){
        // On O and later the channel created at start is used; the builder field is not touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateChannelTextAndContent(newContent);
        } else {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(newContent);
            bigText.bigText("Building " + ProjectController.getLoadedProjectName());
            builder.setStyle(bigText);
            builder.setFullScreenIntent(null, true);

            // Calling startForeground again with the same id updates the visible notification in
            // place.
            startForeground(1, builder.build());
        }
    }

    /**
     * The title argument always ends up as body text. On O and later it is the content text under
     * newContent; below O it is the big text under a big title made from newContent.
     */
    public void updateContentText(String newContent, String title){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateChannelTextAndContent(newContent, title);
        } else {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(newContent);
            bigText.bigText(title);
            builder.setStyle(bigText);
            builder.setFullScreenIntent(null, true);

            startForeground(1, builder.build());
        }
    }

    /**
     * Creates the progress channel, then both posts and promotes the first notification under id
     * 1. The content intent opens the editor on top of its parent stack and is created immutable.
     */
    private void createNotificationChannel(String channelId, String channelName){
        this.channelId = channelId;
        this.channelName = channelName;

        Intent resultIntent = new Intent(this, EditorActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_IMMUTABLE);

        notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification =
                notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.drawable.fire)
                        .setContentTitle("Building package")
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(resultPendingIntent)
                        .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // notify and startForeground both use id 1, so they appear as a single notification.
        notificationManager.notify(1, notificationBuilder.build());

        startForeground(1, notification);
    }

    /**
     * Builds a new notification on each call from the stored channelId and resultPendingIntent,
     * with newContent as the title and the title argument as the text.
     */
    private void updateChannelTextAndContent(String newContent, String title){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification =
                notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.drawable.fire)
                        .setContentTitle(newContent)
                        .setContentText(title)
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(resultPendingIntent)
                        .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, notificationBuilder.build());

        startForeground(1, notification);
    }

    /**
     * Same as the two-argument form but without content text.
     */
    private void updateChannelTextAndContent(String newContent){
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification =
                notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.drawable.fire)
                        .setContentTitle(newContent)
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(resultPendingIntent)
                        .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, notificationBuilder.build());

        startForeground(1, notification);
    }

    /**
     * Posts a dismissible result notice on the separate marketplace channel. It uses a random id
     * from RandomF instead of the progress notification's id 1.
     */
    private void showCancelableNotification(String title, String text){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // No channel is given here; setChannelId below assigns it before build().
            NotificationCompat.Builder bui = new NotificationCompat.Builder(this);
            bui.setSmallIcon(R.drawable.fire)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel channel;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(Core.notifications.marketPlaceCI, Core.notifications.marketPlaceCN, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            bui.setChannelId(Core.notifications.marketPlaceCI);
            // The channel is created before notify, so the notice has an existing channel to post
            // to on O and later.
            notificationManager.createNotificationChannel(channel);

            int rand = RandomF.intRange(999, 999999);

            notificationManager.notify(rand, bui.build());
        }else{
            Intent notificationIntent = new Intent(this, EditorActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
            // Below O this replaces the shared builder field, so the next updateContentText call
            // restyles this builder.
            builder = new NotificationCompat.Builder(this);

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(title);
            bigText.bigText(text);
            builder.setStyle(bigText);
            // Add as notification
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.fire);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setFullScreenIntent(intent, true);

            // Tapping the notice removes it.
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            int rand = RandomF.intRange(99, 999999);

            notificationManager.notify(rand, builder.build());
        }
    }

    /**
     * Called on a stop action and after either upload outcome. Only the id 1 notification is
     * removed; result notices keep their own ids.
     */
    private void stopForegroundService() {
        // Stop foreground service and remove the notification.
        stopForeground(true);
    }
}
