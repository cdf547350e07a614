/*
 * Deletes a file or a whole folder tree, either directly or after the user confirms in a warning
 * dialog whose text comes from MLString. Confirming dismisses the dialog and calls deleteFile,
 * which wraps the path and passes it to DodeleteFile; cancelling only dismisses. The walk deletes
 * the children before their parent and calls onFileDeleted for each entry it removes. It then
 * reports once, with onSucess or onError.
 */
package com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion;

import android.content.Context;

import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Deletes files and whole folders of a project, optionally after asking the user.
 */
public class Deletion {

    /**
     * Asks for confirmation, then deletes the file or folder at path.
     */
    public static void askDeleteFile(Context context, final String path, final Listener listener) {
        // The dialog is final so that both click handlers can dismiss this same instance.
        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(new MLString("Delete?", "Excluir?").toString())
                .setContentText(new File(path).getName())
                .setConfirmText(new MLString("Delete", "Excluir").toString())
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismissWithAnimation();
                        // Deletion runs on the thread that delivers the click, after the dismiss
                        // animation has started.
                        deleteFile(path, listener);
                    }
                })
                .setCancelText(new MLString("Cancel", "Cancelar").toString())
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    public static boolean deleteFile(String path, Listener listener) {
        return DodeleteFile(new File(path), listener);
    }

    /**
     * Deletes the file, or the folder with everything inside it. Returns true (and calls
     * onSucess) when nothing is left; listener may be null.
     */
    public static boolean DodeleteFile(File file, Listener listener) {
        // A path that does not exist fails at once, so no onFileDeleted is sent and onError is
        // sent. The last exists check makes a tree that was only partly removed count as a
        // failure.
        boolean deleted = file.exists() && deleteRecursive(file, listener) && !file.exists();
        if (listener != null) {
            if (deleted) listener.onSucess();
            else listener.onError();
        }
        return deleted;
    }

    /**
     * Depth-first: a folder's contents go before the folder itself, because File.delete fails on a
     * folder that is not empty.
     */
    private static boolean deleteRecursive(File file, Listener listener) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the folder can't be read, so no children are removed and
            // the folder's own delete below then fails unless the folder is empty.
            if (children != null) {
                for (File child : children) {
                    // The &= operator does not short-circuit, so the remaining siblings are still
                    // deleted after one of them fails.
                    ok &= deleteRecursive(child, listener);
                }
            }
        }
        if (file.delete()) {
            if (listener != null) listener.onFileDeleted();
        } else {
            ok = false;
        }
        return ok;
    }
}
