package com.valrerix.enginestable.IntentFilters.Importer;

import android.content.Context;
import android.net.Uri;

import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.Project.FileUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;
import com.valrerix.enginestable.Utils.RealFilePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Class used to hold/manage the importation of files
 */
public class ImportQueue {

    private List<ImportPair> importPairList = new LinkedList<>();

    /**
     * Add a uri/Pfile pair to import queue
     *
     * @param uri   uri of file
     * @param pFile pFile representation
     * @return file
     */
    public PFile addImport(Uri uri, PFile pFile) {
        // Queue entries are unique by pFile path; for a repeated path the earlier file is returned
        // and the new uri is dropped.
        for (ImportPair pair : getImportPairList()) {
            if (pair.getpFile().path.equals(pFile.path)) {
                return pair.getpFile();
            }
        }
        // Only newly queued files get the uri stored as their extra.
        pFile.setExtra(uri);
        importPairList.add(new ImportPair(uri, pFile));
        return pFile;
    }

    /**
     * List of pairs to import
     *
     * @return pairs
     */
    public List<ImportPair> getImportPairList() {
        // Recreated if null, so callers always get a list.
        if (importPairList == null) {
            importPairList = new LinkedList<>();
        }
        return importPairList;
    }

    /**
     * Get the root files of the queue
     *
     * @return list of files
     */
    public List<PFile> getTree() {
        List<PFile> tree = new LinkedList<>();
        for (ImportPair importPair : getImportPairList()) {
            // Compared by identity, including nested children, so a file already under an earlier
            // root is not added again. Order matters: a child queued before its parent still
            // becomes its own root.
            if (!cointainsInList(importPair.getpFile(), tree)) {
                tree.add(importPair.getpFile());
            }
        }
        for (PFile file : tree) {
            file.removeDupliquedChildren();
        }
        return tree;
    }

    /**
     * verify if a pfile is present in a list or in its children
     *
     * @param pFile pfile
     * @param pFiles list
     * @return true if present
     */
    private boolean cointainsInList(PFile pFile, List<PFile> pFiles) {
        try {
            for (PFile file : pFiles) {
                // A cyclic or very deep tree overflows the stack; that is caught and counted as
                // not found.
                if (file == pFile) {
                    return true;
                }
                if (file.getFiles().size() > 0) {
                    if (cointainsInList(pFile, file.getFiles())) {
                        return true;
                    }
                }
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Import files to project
     *
     * @param projectPath Project path
     * @param rootPath    Parent Folder path
     * @param activity    Activity
     */
    public void ImportFiles(String projectPath, String rootPath, Context activity) {
        for (ImportPair pair : getImportPairList()) {
            if (pair.getUri() != null && pair.getUri().getPath() != null) {
                String realPath = pair.getUri().getPath();
                // Paths without a dot are resolved through RealFilePath unless they already point
                // at the projects folder.
                if (!realPath.contains(".")) {
                    if (!realPath.contains("external_files_files/ValreRix/Projects")) {
                        realPath = RealFilePath.getPath(activity, pair.getUri());
                    }
                }
                if (realPath != null) {
                    // The leading rootPath is removed, e.g. projectPath "/p", rootPath "/s/A",
                    // realPath "/s/A/b.png" gives "/p//b.png".
                    String path = projectPath + "/" + (realPath.startsWith(rootPath) ? realPath.substring(rootPath.length()) : realPath);
                    // Paths resolving outside the project, for example through "..", are logged
                    // and skipped.
                    if (!isInsideFolder(projectPath, path)) {
                        Core.console.logError("IMPORTING " + path + " RESULT OUTSIDE PROJECT ");
                        continue;
                    }
                    importUri(pair.getUri(), path, activity);
                }
            }
        }
    }

    /**
     * Verify if a path resolves to a location inside a folder
     *
     * @param folderPath Folder path
     * @param path       Path
     * @return true if inside
     */
    private boolean isInsideFolder(String folderPath, String path) {
        try {
            // Canonical paths resolve ".." and links. The trailing separator keeps "/p2" from
            // matching "/p". An IOException counts as outside.
            String base = new File(folderPath + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Import an uri to path
     *
     * @param uri      Uri
     * @param path     Path
     * @param activity Activity
     */
    private void importUri(Uri uri, String path, Context activity) {
        try {
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            // Only FileNotFoundException is handled here, and the result is logged on success too.
            boolean done = FileUtils.copyInputStreamToFile(stream, new File(path));
            Core.console.logError("IMPORTING " + path + " RESULT " + done);
        } catch (FileNotFoundException e) {
            Core.console.logError("IMPORTING " + path + " RESULT EXCEPTION ");
            e.printStackTrace();
        }
    }

    /**
     * Displays the queue
     */
    public void dump() {
        Core.console.logError("IMPORT QUEUE DUMP LIST");
        for (ImportPair importPair : getImportPairList()) {
            Core.console.logError("PAIR URI " + (importPair.getUri() == null ? "NULL" : "PRESENT") + " PFILE PATH " + importPair.getpFile().path);
        }
        Core.console.logError("IMPORT QUEUE DUMP TREE");
        for (PFile pFile : getTree()) {
            Core.console.logError("FILE " + pFile.toString());
        }
    }
}
