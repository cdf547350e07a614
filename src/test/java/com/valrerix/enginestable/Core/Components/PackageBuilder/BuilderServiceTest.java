/*
 * Runs one package build from request to upload under Robolectric. An account on the test server
 * earns coins and requests a build. A project is then written to disk with referenced,
 * unreferenced, script and editor files, and BuilderService is started with a PendingCompilation
 * that carries that build id. The test polls the pending status until it reaches 3 or -1, then
 * checks the notification, the server-side build status and the contents of the zip the server
 * stored. The helpers below write text files, pull the uploaded bytes out of ServerData by
 * reflection, and unpack them into a map from entry name to text.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrerix.enginestable.Activities.Editor.BuildAPKActivity.BuildConfigs;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.SignedInServer;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.PendingCompilation;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.World;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import server.ServerData;

/**
 * A requested build: BuilderService packs the loaded project (world zero at the root, files renamed
 * and the world's references to them rewritten, scripts' .dex copied, unused and editor-only files left out) and
 * uploads the zip, which queues the build on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BuilderServiceTest {

    /**
     * The same server data is prepared before the build (coins, build request) and inspected after
     * it (build list, stored assets).
     */
    @Rule
    public final SignedInServer server = new SignedInServer();

    @Test
    public void theServicePacksTheProjectAndUploadsIt() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.putAll((Map) server.account("packer"));
        // Coins are rewarded four times with the same form before the request is made.
        for (int i = 0; i < 4; i++) server.data().rewardCoins(form);
        form.put("packagename", "com.acme.game");
        // The returned id is the link between the server's build record, the PendingCompilation,
        // the zip file name and the later reflective lookup, where it is parsed to an int key.
        String id = (String) server.data().requestBuild(form).get("id");

        Context context = RuntimeEnvironment.getApplication();
        Main.attach(context);
        Core.projectController.openProject("Packed", context);
        File project = new File(ProjectController.getLoadedProjectLocation(context));
        World world = new World();
        // The skybox path and the mesh path are the two world references the packer renames, so
        // the assertions resolve them through the built world rather than by these names.
        world.getLigthSettings().skyboxTexture = "Textures/sky.png";
        GameObject box = new GameObject("Box");
        box.getComponentsEngine().add(new ModelRenderer("Models/box.obj", false));
        world.objects.add(box);
        write(new File(project, "Worlds/Main.world"), world.serialize(context));
        write(new File(project, "Models/box.obj"), "box");
        write(new File(project, "Textures/sky.png"), "sky");
        // Nothing in the world refers to unused.png, so it must be missing from the zip yet still
        // present in the project afterwards.
        write(new File(project, "Textures/unused.png"), "unused");
        // Only the compiled .dex is expected in the zip, under JavaRuntime/, and the .java source
        // is expected to be left out.
        write(new File(project, "Scripts/Player.java"), "class Player {}");
        write(new File(project, "Scripts/Player.dex"), "dex");
        // Of the two _EDITOR files, the icon is expected in the zip under its project path, and
        // the layout config is expected to stay out.
        write(new File(project, "_EDITOR/APP/Settings/Icon/512x.png"), "icon");
        write(new File(project, "_EDITOR/Editor/layout.config"), "{}");

        BuildConfigs configs = new BuildConfigs();
        configs.worldZero = "Worlds/Main.world";
        // The zip is staged under the settings directory as Builder/build<id>.zip, for example
        // Builder/build7.zip for id "7", and the test later checks that this file is gone.
        Core.packageBuilder.pendingCompilation = new PendingCompilation(id, "Packed",
                Core.settingsController.editor.getSettingsDirectory(context) + "/Builder/build" + id + ".zip", configs);

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(BuilderService.class,
                new Intent(BuilderService.ACTION_START_FOREGROUND_SERVICE)).create().startCommand(0, 1);
        PendingCompilation pending = Core.packageBuilder.pendingCompilation;
        // Status 3 and -1 are the two values that end the wait. Each pass drains the main looper
        // so posted callbacks run, and at most 1000 passes of about 10 ms each give the build
        // roughly ten seconds before the assertion fails.
        for (int i = 0; i < 1000 && pending.status != 3 && pending.status != -1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(3, pending.status);
        boolean told = false;
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The OR-assignment lets any one of the posted notifications carry the expected title.
            told |= "Sent! we will notify you when the process is over.".equals(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(told);
        // The build just requested is the first one listed for the account, and its status "1" is
        // the server's own record that the upload arrived.
        Map<?, ?> build = (Map<?, ?>) ((List<?>) server.data().buildList(form).get("builds")).get(0);
        assertEquals("1", build.get("status"));

        Map<String, String> zip = unzip(uploadedAssets(server.data(), Integer.parseInt(id)));
        // World zero is stored at the zip root as World0.world, whatever its name was in the
        // project.
        World built = World.deserialize(zip.get("World0.world"));
        // The renamed skybox file is found by the name the rewritten world now holds, which shows
        // the world's reference and the zip entry agree.
        assertEquals("sky", zip.get(built.getLigthSettings().skyboxTexture));
        assertEquals("box", zip.get(((ModelRenderer) built.objects.get(0).getComponentsEngine().get(0)).meshFile));
        assertEquals("dex", zip.get("JavaRuntime/Player.dex"));
        assertEquals("icon", zip.get("_EDITOR/APP/Settings/Icon/512x.png"));
        // The renamed entry names are not known in advance, so exclusions are checked by file
        // content.
        assertFalse(zip.containsValue("unused"));
        assertFalse(zip.containsValue("class Player {}"));
        assertFalse(zip.containsKey("_EDITOR/Editor/layout.config"));
        // The staged zip is removed after upload, while the project's own files are left in place.
        assertFalse(new File(pending.zipPath).exists());
        assertTrue(new File(project, "Textures/unused.png").isFile());
    }

    /**
     * Parent folders are created first so nested project paths can be written, and an existing
     * file is overwritten.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // The zip the server received for the build
    private static byte[] uploadedAssets(ServerData data, int id) throws Exception {
        // The private builds map of ServerData is keyed by the integer build id, and each record
        // keeps the received zip in its assets byte array.
        Field builds = ServerData.class.getDeclaredField("builds");
        builds.setAccessible(true);
        Object build = ((Map<?, ?>) builds.get(data)).get(id);
        Field assets = build.getClass().getDeclaredField("assets");
        assets.setAccessible(true);
        return (byte[]) assets.get(build);
    }

    /**
     * Each entry is read to its end and decoded as UTF-8. If two entries had the same name, the
     * later one would replace the earlier one in the map.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }
}
