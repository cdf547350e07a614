/*
 * Copies a single file or a whole directory tree, and deletes a file or tree, reporting each
 * outcome to an optional BCopyListener that may be null. doCopy recurses into directories,
 * creating destination folders before their contents, and calls onSucess once per copied regular
 * file, so a tree copy can raise many callbacks. Any failure raises onError and stops the walk.
 * deleteFile deletes depth-first and raises one callback per call.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BCopy {

    /**
     * Returns true only when the whole source was copied; a directory copy stops at the first
     * child that fails and leaves the children already copied in place.
     */
    public boolean doCopy(File from, File to, BCopyListener bCopyListener) {
        try {
            if (!from.isDirectory()) {
                File parent = to.getParentFile();
                if (parent != null) {
                    if (!parent.exists()) {
                        // Missing parent folders of the target are created so the output stream
                        // can open; mkdirs returning false counts as a failure.
                        if (!parent.mkdirs()) {
                            if (bCopyListener != null){
                                bCopyListener.onError();
                            }
                            return false;
                        }
                    }
                }
                // FileOutputStream truncates an existing target, so the copy overwrites rather
                // than appends; both streams are closed even if a read or write throws.
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, so a 2500-byte file goes out as writes of
                    // 1024, 1024 and 452 bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                if (bCopyListener != null){
                    bCopyListener.onSucess();
                }
                return true;
            }else{
                if (!to.exists()) {
                    if (!to.mkdirs()) {
                        if (bCopyListener != null){
                            bCopyListener.onError();
                        }
                        return false;
                    }
                }
                // list returns null when the directory can't be read, and that is reported as an
                // error rather than treated as empty.
                String[] children = from.list();
                if (children == null) {
                    if (bCopyListener != null){
                        bCopyListener.onError();
                    }
                    return false;
                }
                for (int i = 0; i < children.length; i++) {
                    if (!doCopy(new File(from, children[i]), new File(to, children[i]), bCopyListener)) {
                        return false;
                    }
                }
            }
            // Directories raise no onSucess of their own, so copying an empty directory returns
            // true without any callback.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (bCopyListener != null){
                bCopyListener.onError();
            }
            return false;
        }
    }

    public void deleteFile(String fromPath, BCopyListener bCopyListener) {
        File from = new File(fromPath);
        // A path that does not exist is reported through onError, not as success.
        if (from.exists()) {
            if (!DodeleteFile(from, bCopyListener)) {
                if (bCopyListener != null) {
                    bCopyListener.onError();
                }
            } else {
                if (bCopyListener != null) {
                    bCopyListener.onSucess();
                }
            }
        } else {
            if (bCopyListener != null) {
                bCopyListener.onError();
            }
        }
    }

    private boolean DodeleteFile(File from, BCopyListener bCopyListener) {
        if (from.isDirectory()) {
            return DodeleteRecursive(from, bCopyListener);
        } else {
            return from.delete();
        }
    }

    /**
     * Children are removed first because File.delete refuses a non-empty directory; only the
     * result of deleting this entry is returned.
     */
    private boolean DodeleteRecursive(File fileOrDirectory, BCopyListener bCopyListener) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DodeleteRecursive(child, bCopyListener);
            }
        }
        return fileOrDirectory.delete();
    }

}
