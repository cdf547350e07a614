package com.valrerix.enginestable.Activities.Editor.Utils;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.PackageDownloadListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;

/**
 * Editor helpers: the text fields of the inspector entries (a TextInputEditText, alone or inside a
 * TextInputLayout) and the package download of a new project made from a marketplace template.
 */
public class Utils {

    public enum InputEditTextType {
        IntNumber, FloatNumber, SingleLineText
    }

    /**
     * The TextInputEditText of an entry field: the view itself, the edit text of a TextInputLayout,
     * or the first one found among its children; null when there is none.
     */
    public static TextInputEditText getTiet(View view) {
        if (view == null) return null;
        if (view instanceof TextInputEditText) return (TextInputEditText) view;
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getEditText() instanceof TextInputEditText) {
            return (TextInputEditText) ((TextInputLayout) view).getEditText();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextInputEditText found = getTiet(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets the keyboard and input rules of the field: signed integers, signed decimals or one line
     * of text.
     */
    public static void setInputEditType(InputEditTextType type, View view) {
        TextInputEditText tiet = getTiet(view);
        if (tiet == null) return;
        switch (type) {
            case IntNumber:
                tiet.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                tiet.setSingleLine(true);
                break;
            case FloatNumber:
                tiet.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                tiet.setSingleLine(true);
                break;
            case SingleLineText:
                tiet.setInputType(InputType.TYPE_CLASS_TEXT);
                tiet.setSingleLine(true);
                break;
        }
    }

    /**
     * Shows the value in the field. An unchanged text is left alone, so the cursor of a field being
     * edited does not jump.
     */
    public static void setInputEditText(String text, View view) {
        TextInputEditText tiet = getTiet(view);
        if (tiet == null) return;
        String value = text == null ? "" : text;
        if (tiet.getText() == null || !value.equals(tiet.getText().toString())) {
            tiet.setText(value);
        }
    }

    /**
     * Gets the marketplace package into the loaded project (the project being created), reporting
     * progress in percent; the store's download and unzip do the work.
     */
    public static void requestPackDownload(Context context, String packID, final DownloadListener listener) {
        StoreCore.buyPackage(ProjectController.getLoadedProjectName(), packID, null, StoreCore.BuyType.SingleUsage, context, new PackageDownloadListener() {
            @Override
            public void onSuccess(PackageUnzip packageUnzip) {
                listener.onFinish();
            }

            @Override
            public void onError() {
                listener.onError();
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }
        }, true);
    }

    /**
     * Makes sure the Java libraries user scripts compile against are in place, without a popup. The
     * in-app compiler compiles against the running program's own classes (JAVARuntime and the
     * engine), so they are in place once the program runs and the step completes at once.
     */
    public static void requestJavaNoPopupDownload(Context context, DownloadListener listener, boolean force) {
        listener.onProgress(100);
        listener.onFinish();
    }
}
