package com.valrerix.enginestable.Activities.Editor.Panels.Scripting;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.ScriptingInterface;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * The Scripting panel. It hosts one interface of ScriptingCore at a time in its modules area: a
 * file sent from the Files panel goes to the editor whose supportFile accepts it (a missing file
 * to the missing-script page, a file no editor takes to the missing-editor page), and with no
 * file open it shows the welcome page. The open script is saved when another file replaces it,
 * with the save button and when the panel closes.
 */
public class Scripting extends EditorPanel {

    /**
     * The interfaces of ScriptingCore are shared, so only one modules area hosts their views at a
     * time: the last one that showed an interface.
     */
    private static ConstraintLayout hostingContent;

    private ConstraintLayout modulesContent;
    private AsyncLayoutInflater asyncLayoutInflater;
    private TextView fileName;
    private ScriptingInterface current;
    private State state = State.Welcome;
    private PFile openFile;

    private final UpperCommunication upperCommunication = new UpperCommunication() {
        @Override
        public View changeState(State newState) {
            Scripting.this.changeState(newState, null);
            return modulesContent;
        }

        @Override
        public State getState() {
            return state;
        }
    };

    public Scripting() {
        super(null, "Scripting");
        ScriptingCore.core2Editor = new Core2Editor() {
            @Override
            public void openScript(String scriptConfigPath) {
                openFile(scriptConfigPath);
            }

            @Override
            public boolean supportFile(String filePath) {
                return ScriptingCore.supportFile(filePath);
            }

            @Override
            public boolean possibleSupportedFile(String filePath) {
                return FormatDictionaries.formatMatch(filePath, FormatDictionaries.JAVA)
                        || FormatDictionaries.formatMatch(filePath, FormatDictionaries.NODESCRIPT_V2)
                        || FormatDictionaries.formatMatch(filePath, FormatDictionaries.VERTEX_GLSL)
                        || FormatDictionaries.formatMatch(filePath, FormatDictionaries.FRAGMENT_GLSL);
            }
        };
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.scripting_panel, null);
        modulesContent = view.findViewById(R.id.modulesContent);
        fileName = view.findViewById(R.id.fileName);
        asyncLayoutInflater = new AsyncLayoutInflater(context);

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        for (int i = 0; i < ScriptingCore.interfacesCount(); i++) {
            ScriptingCore.interfaceAt(i).onStart(context, layoutInflater, upperCommunication);
        }

        current = null;
        if (openFile != null) {
            openFile(openFile.getPath());
        } else {
            changeState(State.Welcome, null);
        }
        return view;
    }

    @Override
    public boolean receivePanelIntent(PanelIntent panelIntent) {
        if (panelIntent instanceof OpenFileIntent) {
            String path = ((OpenFileIntent) panelIntent).inProjectPath;
            if (ScriptingCore.supportFile(path)) {
                openFile(path);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the file (an in-project path) in its editor. The editor already showing replaces its
     * script (saving it first); another editor is closed (saving) before the new one is shown.
     */
    public void openFile(String path) {
        final PFile file = new PFile(path);
        openFile = file;
        if (modulesContent == null) {
            // Not attached yet: onAttach opens it.
            return;
        }

        if (!file.exists()) {
            changeState(State.MissingJava, file);
            return;
        }

        ScriptingInterface target = null;
        for (int i = 0; i < ScriptingCore.interfacesCount(); i++) {
            ScriptingInterface si = ScriptingCore.interfaceAt(i);
            if (si.supportFile(file)) {
                target = si;
                break;
            }
        }

        if (target == null) {
            changeState(State.MissingEditor, file);
            return;
        }

        state = State.Editor;
        setFileName(file.getPath());
        if (target == current && current.hasScript()) {
            current.replaceScript(file, context);
            return;
        }
        show(target, file);
    }

    /**
     * Shows the interface whose matchState accepts the state; a missing-file or missing-editor page
     * is told which file it is about.
     */
    private void changeState(State newState, PFile file) {
        state = newState;
        if (newState == State.Welcome) {
            openFile = null;
        }
        setFileName(file == null ? "" : file.getPath());
        if (modulesContent == null) return;

        for (int i = 0; i < ScriptingCore.interfacesCount(); i++) {
            ScriptingInterface si = ScriptingCore.interfaceAt(i);
            if (si.matchState(newState)) {
                show(si, file);
                return;
            }
        }
    }

    private void show(final ScriptingInterface target, final PFile file) {
        closeCurrent();
        current = target;
        if (hostingContent != null && hostingContent != modulesContent) {
            hostingContent.removeAllViews();
        }
        hostingContent = modulesContent;
        modulesContent.removeAllViews();
        target.inflateView(modulesContent, asyncLayoutInflater, context, new InflateListener() {
            @Override
            public void onFinish(View fullActionBar) {
                target.showView();
                if (file != null) {
                    target.openScript(file, context);
                }
            }
        });
    }

    private void closeCurrent() {
        if (current != null) {
            current.onClose(context);
            current.hideView();
            current = null;
        }
    }

    /**
     * Saves the open script; a toast tells whether it was written.
     */
    public boolean save() {
        if (current == null || !current.hasScript()) {
            return false;
        }
        boolean saved = current.saveScript(context);
        Toast.makeText(context, saved ? new MLString("Saved", "Salvo").toString() : new MLString("Failed to save", "Falha ao salvar").toString(), Toast.LENGTH_SHORT).show();
        return saved;
    }

    private void setFileName(String name) {
        if (fileName != null) fileName.setText(name);
    }

    public State getState() {
        return state;
    }

    public ScriptingInterface getCurrentInterface() {
        return current;
    }

    @Override
    public void onDetach() {
        closeCurrent();
        if (modulesContent != null) modulesContent.removeAllViews();
        if (hostingContent == modulesContent) hostingContent = null;
        super.onDetach();
    }

    @Override
    public EditorPanel copy() {
        Scripting copy = new Scripting();
        copy.openFile = openFile;
        return copy;
    }

    public enum State {
        Welcome,
        Editor,
        MissingJava,
        MissingEditor
    }
}
