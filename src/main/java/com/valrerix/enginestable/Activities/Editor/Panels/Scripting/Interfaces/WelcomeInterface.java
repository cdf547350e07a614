/*
 * Shows a single text message in the Scripting panel's modules area and stands in for a script
 * editor there while no script is open. The message lives in a field, so a value set before the
 * view exists is applied when onStart inflates it. The view is inflated once and then reused:
 * inflateView moves it into whichever modules area asks, and onClose only hides it. openScript and
 * replaceScript change only the text, via messageFor, which returns the current message unchanged
 * here. The page never claims a file and never holds a script, so the panel reaches it only
 * through matchState.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.InflateListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.ScriptingInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.UpperCommunication;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * The page the Scripting panel shows while no script is open: a message (layout
 * scripting_message, TextView R.id.text) telling how to open one. The missing-file and
 * missing-editor pages are the same page with another state and message.
 */
public class WelcomeInterface implements ScriptingInterface {
    private View view;
    private TextView textView;
    private String message;

    public WelcomeInterface() {
        // The message is fixed at construction as the string of a two-language MLString, and only
        // setMessage replaces it.
        message = new MLString("Open a script from the Files panel to edit it here.", "Abra um script pelo painel Arquivos para editá-lo aqui.").toString();
    }

    @Override
    public void onStart(Context context, LayoutInflater layoutInflater, UpperCommunication upperCommunication) {
        // The page is inflated only once; later calls keep the existing view and its current text.
        if (view == null) {
            // With a null root and attachToRoot false, the view starts unparented, and inflateView
            // supplies its MATCH_PARENT layout params.
            view = layoutInflater.inflate(R.layout.scripting_message, null, false);
            textView = view.findViewById(R.id.text);
            textView.setText(message);
        }
    }

    @Override
    public void inflateView(ConstraintLayout modulesContent, AsyncLayoutInflater asyncLayoutInflater, Context context, InflateListener inflateListener) {
        if (view == null) {
            // inflateView may run before onStart; the null UpperCommunication passed here is never
            // read by onStart.
            onStart(context, LayoutInflater.from(context), null);
        }
        // A view can have only one parent, and addView throws if it is still attached to another
        // modules area.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        modulesContent.addView(view, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is called at once, before inflateView returns, so the caller's showView and
        // openScript follow immediately.
        inflateListener.onFinish(view);
    }

    /**
     * Message pages hold no script: there is nothing to save.
     */
    @Override
    public boolean saveScript(Context context) {
        return false;
    }

    @Override
    public void replaceScript(PFile file, Context context) {
        // Replacing is the same as opening here: only the message is recomputed.
        openScript(file, context);
    }

    /**
     * A message page shown for a file tells which file it is about.
     */
    @Override
    public void openScript(PFile file, Context context) {
        // Scripting calls this after inflation with the file of a missing-file or missing-editor
        // state; with the base messageFor, the text stays as it was.
        setMessage(messageFor(file));
    }

    protected String messageFor(PFile file) {
        return message;
    }

    protected void setMessage(String message) {
        this.message = message;
        // Before onStart, textView is null and the message is only stored; onStart shows it when
        // it inflates the view.
        if (textView != null) textView.setText(message);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean hasScript() {
        return false;
    }

    @Override
    public void onClose(Context context) {
        // Closing only hides the page; its view and message are kept for the next showing.
        hideView();
    }

    @Override
    public void hideView() {
        if (view != null) view.setVisibility(View.GONE);
    }

    @Override
    public void showView() {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean supportFile(PFile file) {
        // Returning false keeps Scripting's search for a file's editor from ever choosing this
        // page.
        return false;
    }

    @Override
    public boolean matchState(Scripting.State state) {
        return state == Scripting.State.Welcome;
    }
}
