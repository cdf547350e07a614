/*
 * Packs a folder tree into a zip and unpacks archives into a folder. createZip walks the tree
 * recursively through addToZip. unpackZip and unzipPackage share unzip, which makes two passes: it
 * counts entries with ZipFile so progress has a total, then streams them with ZipInputStream and
 * checks that each entry resolves inside the target folder. copy moves the bytes in both
 * directions, and failures come back as false or null, not as exceptions.
 */
package com.valrerix.enginestable.Utils.ZipC;

import android.content.Context;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackageDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips project folders (backups) and unzips backups and marketplace packages.
 */
public class ZipUtils {

    /**
     * Zips sourceFolder into targetFolder/zipName; the entries start with the folder's own name,
     * so unpacking into the projects folder brings the project back.
     */
    public static boolean createZip(String sourceFolder, String targetFolder, String zipName) {
        // A missing source returns false before any file is created.
        File source = new File(sourceFolder);
        if (!source.exists()) return false;
        File target = new File(targetFolder, zipName);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            addToZip(out, source, source.getName());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the partly written archive, so a failed zip leaves no file behind.
            target.delete();
            return false;
        }
    }

    /**
     * Each directory gets its own entry ending in "/" before its children, so empty folders are
     * kept. A folder "Game" holding "a.txt" gives the entries "Game/" and "Game/a.txt". A null
     * from listFiles adds no children.
     */
    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /**
     * Unzips the archive into targetFolder, reporting progress per entry. Returns false when the
     * archive can not be read or an entry would land outside targetFolder.
     */
    public static boolean unpackZip(String zipPath, String targetFolder, Listener listener) {
        return unzip(new File(zipPath), new File(targetFolder), listener, null);
    }

    /**
     * Imports a downloaded marketplace package into the project folder.
     */
    public static PackageUnzip unzipPackage(File zip, File outputFolder, StorePackageDownload download, Context context) {
        // Null tells the caller the import failed. On success, result.files holds the names of the
        // written file entries, relative to outputFolder.
        PackageUnzip result = new PackageUnzip(download.project, download.packID);
        if (!unzip(zip, outputFolder, null, result.files)) {
            return null;
        }
        return result;
    }

    private static boolean unzip(File zip, File targetFolder, Listener listener, List<String> files) {
        // The first pass only counts entries for the listener, and an unreadable archive fails
        // here before anything is written.
        int max = 0;
        try (ZipFile zipFile = new ZipFile(zip)) {
            max = zipFile.size();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        List<String> written = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Canonical paths resolve "..", so an entry "../x" lands outside root and the call
            // returns false at that entry. The separator suffix stops a sibling such as
            // "/projects2" from passing for the root "/projects".
            String root = targetFolder.getCanonicalPath();
            ZipEntry entry;
            int count = 0;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetFolder, entry.getName());
                String canonical = out.getCanonicalPath();
                if (!canonical.equals(root) && !canonical.startsWith(root + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    if (out.getParentFile() != null) out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                    }
                    // Only file entries are recorded, so directories never appear in the returned
                    // list.
                    written.add(entry.getName());
                }
                in.closeEntry();
                count++;
                // Every entry counts toward progress, directories included, against the total from
                // the first pass.
                if (listener != null) listener.onProgressChange(count, max);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The caller's list is filled only after every entry succeeded, so a failed unzip leaves
        // it untouched.
        if (files != null) files.addAll(written);
        return true;
    }

    /**
     * Reads until the end of the stream, and for a ZipInputStream that is the end of the current
     * entry. Neither stream is closed, so unzip can go on to the next entry and addToZip can keep
     * writing.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
