package com.valrerix.enginestable.Utils.Post;

import android.content.Context;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.objects.Json;

/**
 * Shared handling of the errors that PostAsync and UploadUriAsync report.
 */
public class PostUtils {

    /**
     * Handles the errors that are not the server's own answer: no network (PostAsync.NO_ETHERNET)
     * and a reply that is not a JSON object. It shows them on the dialog, or as a toast when there
     * is none, and returns 1. A server error JSON (error_code, error_message) is left to the caller:
     * the result is then 0.
     */
    public static int checkError(String error, Context context, PopupDialog popupDialog) {
        String message;
        if (error == null || error.equals(PostAsync.NO_ETHERNET)) {
            message = new MLString("Couldn't reach our server, please check your internet connection",
                    "Não foi possível acessar nosso servidor, verifique sua conexão com a internet").toString();
        } else if (Json.stringToObject(error) == null) {
            message = new MLString("Our server returned an invalid answer, please try again later",
                    "Nosso servidor retornou uma resposta inválida, tente novamente mais tarde").toString();
        } else {
            return 0;
        }

        if (popupDialog != null) {
            popupDialog.showError("Ops!", message, "Got it");
        } else if (context != null) {
            try {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
}
