/*
 * Covers two store flows against the test server rule. In the first, a free package holding one
 * script is bought for a project. The test polls the main looper and completes every Dexter
 * permission screen started along the way until a listener callback fires. It then checks the
 * script was written into the project and nothing is left in the staging folder. In the second,
 * two uploads are queued. The first points at a file that does not exist and must fail, and the
 * second must still be sent.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

import static com.valrerix.enginestable.Activities.Social.SignedInServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.karumi.dexter.DexterActivity;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Social.Community.Core.PendingMediaUpload;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.PackageUpload;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.PackageUploadListener;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreCoreTest {

    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void aFreePackageIsDownloadedFromTheStoreAndImportedIntoTheProject() throws Exception {
        // A seller publishes a free package holding one script.
        String packId = server.freePackage("seller", "Walker", "name", "Walker");

        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Android grants INTERNET at install and opens each permission screen Dexter asks for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.buildActivity(DexterActivity.class).setup();
        // The folder name matches the project name passed to buyPackage; it is created so the
        // import has somewhere to write.
        File project = new File(ProjectController.getProjectLocation("StoreGame", activity));
        project.mkdirs();

        // One-element arrays let the anonymous listener hand results back to the test thread.
        final PackageUnzip[] imported = new PackageUnzip[1];
        final boolean[] failed = new boolean[1];
        StoreCore.buyPackage("StoreGame", packId, null, StoreCore.BuyType.SingleUsage, activity, new PackageDownloadListener() {
            @Override
            public void onSuccess(PackageUnzip packageUnzip) {
                imported[0] = packageUnzip;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }

            @Override
            public void onProgress(int progress) {
            }
        }, true);
        // At most 500 rounds of 10 ms, ending early once either callback fires. Each round runs
        // queued main-thread work and builds any permission screen the activity started, so the
        // download can continue.
        for (int i = 0; i < 500 && imported[0] == null && !failed[0]; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildActivity(DexterActivity.class, next).setup();
            }
            Thread.sleep(10);
        }

        assertFalse(failed[0]);
        assertNotNull(imported[0]);
        // The single zip entry from freePackage, "Scripts/Walker.java" holding "public class
        // Walker {}", must appear under the project with that exact text.
        assertEquals("public class Walker {}", new String(Files.readAllBytes(new File(project, "Scripts/Walker.java").toPath()), StandardCharsets.UTF_8));
        // list returns null when the folder does not exist, so an absent folder passes the check
        // as well as an empty one.
        String[] left = new File(project, "_EDITOR/STR/PF").list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void anUploadWhosePackageFileFailsLeavesTheQueueToTheNextOne() throws Exception {
        Map<String, Object> seller = server.account("seller");
        server.data().setAdm("seller", "MPSeller");
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        signIn(seller, activity);
        File zip = new File(activity.getCacheDir(), "Cars.zip");
        // One byte is enough. This file serves both as the second upload's package file and as the
        // thumbnail of each upload.
        Files.write(zip.toPath(), new byte[]{1});
        PendingMediaUpload thumb = new PendingMediaUpload(Uri.fromFile(zip));

        final String[] outcome = new String[2];
        // Queues uploads 0 and 1 in that order. Index 0 gets Gone.zip, which the test never
        // creates, and index 1 gets the file written above.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // The first package file was deleted before it could be sent.
            StoreCore.addPackageUpload(new PackageUpload("Cars" + i, "", "", "", "", i == 0 ? new File(zip.getParent(), "Gone.zip") : zip,
                    thumb, new ArrayList<>(), 0, new PackageUploadListener() {
                @Override
                public void onSucess() {
                    outcome[n] = "sent";
                }

                @Override
                public void onError(String errorMessage) {
                    outcome[n] = "failed";
                }
            }), activity);
        }
        // Only the second outcome is awaited. The test expects the first to have failed by then,
        // and the second being sent shows the queue went on past the failure.
        waitFor(() -> outcome[1] != null);
        assertEquals("failed", outcome[0]);
        assertEquals("sent", outcome[1]);
    }
}
