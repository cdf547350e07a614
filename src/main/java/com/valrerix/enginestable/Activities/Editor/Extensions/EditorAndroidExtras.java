/*
 * Starts gallery and file pickers through startActivityForResult and delivers each result to a
 * callback that the caller supplies. Each open method stores its callback in a static field before
 * launching. The host activity's onActivityResult must forward its arguments to catchResult, which
 * sends them to the matching stored callback once and then clears it. On devices older than
 * Android 10, file picking shows an error dialog and never launches a picker. importUri copies the
 * content behind a returned Uri into a file path.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Project.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class EditorAndroidExtras{
    /**
     * These request codes tell the two pickers apart in catchResult, so other requests from the
     * host activity must use different codes.
     */
    private static final int GALLERY_PICK = 9999;
    private static final int FILE_PICK = 9998;

    /**
     * Each picker has one pending callback, shared statically; a new pick overwrites one that is
     * still waiting for its result.
     */
    public static OnGalleryReturn onGalleryReturn;
    public static OnFileReturn onFileReturn;

    public static void openGalleryPicking(Activity activity, OnGalleryReturn onGalleryReturn){
        try {
            EditorAndroidExtras.onGalleryReturn = onGalleryReturn;

            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pick, GALLERY_PICK);
        }catch (Exception e) { e.printStackTrace(); }
    }

    public static void openFilePicking(Activity activity, OnFileReturn ofr){
        openFilePicking(activity, "*/*", ofr);
    }

    public static void openFilePicking(Activity activity, String s, OnFileReturn onFileReturn){
        try {
            // Below API 29, the callback is dropped and never invoked; the user only sees the
            // dialog.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                EditorAndroidExtras.onFileReturn = onFileReturn;

                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                chooseFile.setType(s);
                activity.startActivityForResult(Intent.createChooser(chooseFile, "Choose a file"), FILE_PICK);
            }else{
                final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                dialog.setTitle("Ops!");
                dialog.setContentText(new MLString("Google's Scoped Storage update made this function only possible from Android 10 onwards", "A atualização ScopedStorage da Google, tornou essa função possível somente a partir do Android 10").toString());
                dialog.setConfirmText("Ok");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismissWithAnimation();
                    }
                });
                dialog.show();

                // Clearing the field means a later FILE_PICK result cannot reach a callback from
                // an earlier call.
                EditorAndroidExtras.onFileReturn = null;
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns true whenever requestCode is one of the two picker codes, even if no callback was
     * waiting. resultCode is passed on unchecked, so a FILE_PICK with RESULT_CANCELED still calls
     * onSuccess, and the callback must test it itself.
     */
    public static boolean catchResult(int requestCode, int resultCode, Intent data, Activity activity){
        boolean consumed = true;
        switch (requestCode){
            case FILE_PICK:{
                if(onFileReturn != null){
                    onFileReturn.onSuccess(requestCode, resultCode, data, activity);
                    // Cleared after one delivery, so a repeated result for this code does nothing.
                    onFileReturn = null;
                }
                break;
            }
            case GALLERY_PICK:{
                if(onGalleryReturn != null){
                    onGalleryReturn.onSuccess(requestCode, resultCode, data, activity);
                    onGalleryReturn = null;
                }
                break;
            }

            default:{
                consumed = false;
                break;
            }
        }
        return consumed;
    }

    /**
     * Returns false only when the Uri cannot be opened; other exceptions reach the caller.
     */
    public static boolean importUri(Uri uri, String target, Context context){
        try {
            FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(uri), new File(target));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
