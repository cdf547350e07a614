package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.InflateListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.UpperCommunication;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * A plain text editor (layout scripting_text_editor, an EditText R.id.codeEditor). Subclasses load
 * a file into it with setText and read it back with getText when they save. Text set before the
 * view exists is kept and shown once it is inflated.
 */
public class TextInterface implements ScriptingInterface {
    public Context context;
    protected UpperCommunication upperCommunication;
    protected View view;
    protected EditText editText;
    private String text = "";

    @Override
    public void onStart(Context context, LayoutInflater layoutInflater, UpperCommunication upperCommunication) {
        this.context = context;
        this.upperCommunication = upperCommunication;
    }

    @Override
    public void inflateView(ConstraintLayout modulesContent, AsyncLayoutInflater asyncLayoutInflater, Context context, InflateListener inflateListener) {
        this.context = context;
        if (view == null) {
            createView(LayoutInflater.from(context));
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        modulesContent.addView(view, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflateListener.onFinish(view);
    }

    /**
     * Inflates the editor view and puts the kept text in it. Subclasses extend it to attach their
     * highlighting or completion.
     */
    protected void createView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.scripting_text_editor, null, false);
        editText = view.findViewById(R.id.codeEditor);
        editText.setText(text);
    }

    /**
     * Makes sure the editor view exists, so text can be edited before the panel shows it.
     */
    public void init() {
        if (view == null && context != null) {
            createView(LayoutInflater.from(context));
        }
    }

    /**
     * Clears the editor.
     */
    public void unload() {
        setText("");
    }

    @Override
    public boolean saveScript(Context context) {
        // Keeps the kept copy in step with the editor, so getText answers the same after the view
        // is gone. Subclasses write the file.
        text = getText();
        return false;
    }

    @Override
    public void replaceScript(PFile file, Context context) {
        this.context = context;
    }

    @Override
    public void openScript(PFile file, Context context) {
        this.context = context;
    }

    @Override
    public boolean hasScript() {
        return false;
    }

    @Override
    public void onClose(Context context) {
        this.context = context;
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
        return false;
    }

    @Override
    public boolean matchState(Scripting.State state) {
        return false;
    }

    public String getText() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (editText != null) {
            editText.setText(this.text);
        }
    }

    public EditText getEditText() {
        return editText;
    }
}
