/*
 * Checks ZipUtils on real files in a JUnit temporary folder. A project zipped into a backup by
 * createZip and then unpacked must come back under a folder named after the project, with its
 * content intact, and the progress listener must end at its maximum. An archive whose entry name
 * starts with ../ must be rejected, with nothing written outside the target.
 */
package com.valrerix.enginestable.Utils.ZipC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aBackupUnpacksIntoTheProjectsFolderAsTheProject() throws Exception {
        File projects = temp.newFolder("projects");
        File project = new File(projects, "Game");
        new File(project, "Files/Worlds").mkdirs();
        Files.write(new File(project, "Files/Worlds/World.world").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        File backups = temp.newFolder("backups");

        // The archive takes the name given as the third argument and is written into the backups
        // folder.
        assertTrue(ZipUtils.createZip(project.getAbsolutePath(), backups.getAbsolutePath(), "Game 1.itsmbp"));

        File restored = temp.newFolder("restored");
        final int[] last = {0, 0};
        // Keeps only the last progress and maximum reported; equal values show the listener ended
        // at full progress.
        assertTrue(ZipUtils.unpackZip(new File(backups, "Game 1.itsmbp").getAbsolutePath(), restored.getAbsolutePath(), new Listener() {
            @Override
            public void onProgressChange(int progress, int max) {
                last[0] = progress;
                last[1] = max;
            }
        }));
        // The file is restored under Game/, so createZip keeps the project folder itself as the
        // top level of the archive.
        assertEquals("{}", new String(Files.readAllBytes(new File(restored, "Game/Files/Worlds/World.world").toPath()), StandardCharsets.UTF_8));
        assertEquals(last[1], last[0]);
    }

    @Test
    public void anEntryLeavingTheTargetFolderIsRefused() throws Exception {
        File zip = temp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry name resolves to the parent of the target folder.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
            out.closeEntry();
        }
        File target = temp.newFolder("target");

        assertFalse(ZipUtils.unpackZip(zip.getAbsolutePath(), target.getAbsolutePath(), null));
        // Besides the false result, the file must not exist outside the target, so a partial write
        // would also fail the test.
        assertFalse(new File(target.getParentFile(), "outside.txt").exists());
    }
}
