/*
 * Holds the compile and link error text reported for one named shader and tracks whether the
 * current text has been uploaded. The setters clear the sent flag when a value changes.
 * hasInformationToSend decides whether anything is worth uploading, and send posts all fields with
 * the user id and app version through PostAsync. Its callbacks then update the flags. Gson's
 * @Expose marks the fields meant for serialization; the in-flight flag is transient, so it is
 * never persisted.
 */
package com.valrerix.enginestable.Utils.Graphics;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.io.Serializable;
import java.util.HashMap;

public class Dump implements Serializable {

    /**
     * The four error strings are the payload; shaderName only identifies which shader they belong
     * to.
     */
    @Expose
    private String shaderName, vertexError, fragmentError, programErrorInfo, shaderErrorInfo;
    /**
     * Set only by a successful upload and cleared by any changed setter value, so a stored Dump
     * remembers whether its current errors reached the server.
     */
    @Expose
    private boolean sent = false;

    /**
     * Guards against overlapping uploads; transient, so a deserialized Dump always starts with it
     * false.
     */
    private transient boolean sending = false;

    public Dump(String shaderName, String vertexError, String fragmentError, String programErrorInfo, String shaderErrorInfo) {
        this.shaderName = shaderName;
        this.vertexError = vertexError;
        this.fragmentError = fragmentError;
        this.programErrorInfo = programErrorInfo;
        this.shaderErrorInfo = shaderErrorInfo;
    }

    public String getShaderName() {
        return shaderName;
    }

    public String getVertexError() {
        return vertexError;
    }

    public String getFragmentError() {
        return fragmentError;
    }

    public String getProgramErrorInfo() {
        return programErrorInfo;
    }

    public String getShaderErrorInfo() {
        return shaderErrorInfo;
    }

    public boolean isSent() {
        return sent;
    }

    public void setVertexError(String vertexError) {
        // When the stored value is null the check is skipped, so any new value, even null, clears
        // sent.
        if (this.vertexError != null && this.vertexError.equals(vertexError))
            return;
        sent = false;
        this.vertexError = vertexError;
    }

    public void setFragmentError(String fragmentError) {
        if (this.fragmentError != null && this.fragmentError.equals(fragmentError))
            return;
        sent = false;
        this.fragmentError = fragmentError;
    }

    public void setProgramErrorInfo(String programErrorInfo) {
        if (this.programErrorInfo != null && this.programErrorInfo.equals(programErrorInfo))
            return;
        sent = false;
        this.programErrorInfo = programErrorInfo;
    }

    public void setShaderErrorInfo(String shaderErrorInfo) {
        if (this.shaderErrorInfo != null && this.shaderErrorInfo.equals(shaderErrorInfo))
            return;
        sent = false;
        this.shaderErrorInfo = shaderErrorInfo;
    }

    /**
     * Returns true if at least one of the four error strings is non-null and non-empty; shaderName
     * is not considered.
     */
    public boolean hasInformationToSend(){
        boolean ret = false;
        if(getVertexError() != null && !getVertexError().isEmpty()){
            ret = true;
        }else if(getFragmentError() != null && !getFragmentError().isEmpty()){
            ret = true;
        }else if(getProgramErrorInfo() != null && !getProgramErrorInfo().isEmpty()){
            ret = true;
        }else if(getShaderErrorInfo() != null && !getShaderErrorInfo().isEmpty()){
            ret = true;
        }
        return ret;
    }

    public void send(Context context) {
        // A second call while an upload is pending does nothing.
        if (sending)
            return;
        sending = true;

        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                System.out.println(output);
                // Only a finished request marks the dump sent.
                sent = true;
                sending = false;
            }

            @Override
            public void processError(String output) {
                System.out.println("Error: " + output);
                // sent stays false here, so a later call to send can retry.
                sending = false;
            }
        });

        // Stays empty if no user is logged in or the lookup throws.
        String loggedUserId = "";
        try {
            if (Core.settingsController.userController.isLogged())
                loggedUserId = Core.settingsController.userController.getUserID();
        } catch (Exception ignored) {

        }

        // Copied into an effectively final local so the anonymous map initializer below can read
        // it.
        String userid = loggedUserId;
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("shaderName", shaderName);
            put("vertexError", vertexError);
            put("fragmentError", fragmentError);
            // The request keys programInfo and shaderInfo differ from the field names.
            put("programInfo", programErrorInfo);
            put("shaderInfo", shaderErrorInfo);
            put("userid", userid);
            put("appversion", Core.settingsController.getAppVersion(context));
        }};

        postAsync.execute(new PostParameters(
                Core.settingsController.serverPreferences.getUrl("backend/view/users/configs/", "uploadShaderError.php"),
                params, context
        ));
    }
}
