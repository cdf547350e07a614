package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.InflateListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.UpperCommunication;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * One editor (or message page) of the Scripting panel. The panel starts every interface once,
 * inflates the one it shows into its modules area and routes files to the one whose supportFile
 * answers true; a state (welcome, missing file, missing editor) goes to the one whose matchState
 * answers true.
 */
public interface ScriptingInterface {

    void onStart(Context context, LayoutInflater layoutInflater, UpperCommunication upperCommunication);

    /**
     * Adds this interface's view to modulesContent and calls inflateListener.onFinish with it.
     */
    void inflateView(ConstraintLayout modulesContent, AsyncLayoutInflater asyncLayoutInflater, Context context, InflateListener inflateListener);

    boolean saveScript(Context context);

    /**
     * Saves the open script and opens file in its place.
     */
    void replaceScript(PFile file, Context context);

    void openScript(PFile file, Context context);

    boolean hasScript();

    /**
     * Saves and unloads the open script; the panel closes or moves to another interface.
     */
    void onClose(Context context);

    void hideView();

    void showView();

    boolean supportFile(PFile file);

    boolean matchState(Scripting.State state);
}
