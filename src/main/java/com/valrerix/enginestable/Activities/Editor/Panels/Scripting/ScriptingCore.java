/*
 * Holds a static registry of scripting editors: a fixed built-in array followed by a list of Java
 * interfaces that can be cleared and refilled. interfacesCount and interfaceAt expose both as one
 * index range with built-ins first, while supportFile consults only the built-in array. Being
 * static, the registry is shared by all callers.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.FragmentGLSLEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java.JavaEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.MissingEditorInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.MissingJavaInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.ScriptingInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.VertexGLSLEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.WelcomeInterface;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.ArrayList;
import java.util.List;

public class ScriptingCore {

    /**
     * Array order fixes each built-in's index in interfaceAt, and its length is the offset where
     * Java interfaces start.
     */
    private static final ScriptingInterface[] scriptingInterfaces = new ScriptingInterface[]
            {
                    new WelcomeInterface(),
                    new JavaEditor(),
                    new MissingJavaInterface(),
                    new VertexGLSLEditor(),
                    new FragmentGLSLEditor(),
                    new MissingEditorInterface(),
                    new NodeScriptV2Editor()
            };

    public static Core2Editor core2Editor;

    private static final List<ScriptingInterface> javaInterfaces = new ArrayList<>();

    public static boolean supportFile(String s) {
        for (ScriptingInterface si : scriptingInterfaces) {
            // Builds a fresh PFile for each interface and stops at the first one that accepts;
            // added Java interfaces are never consulted here.
            if (si.supportFile(new PFile(s))) {
                return true;
            }
        }

        return false;
    }

    public static int interfacesCount() {
        return scriptingInterfaces.length + javaInterfaces.size();
    }

    public static ScriptingInterface interfaceAt(int i) {
        if (i < scriptingInterfaces.length) {
            return scriptingInterfaces[i];
        }

        // With seven built-ins, index 7 gives the first Java interface; an index at or past
        // interfacesCount throws from the list.
        return javaInterfaces.get(i - scriptingInterfaces.length);
    }

    public static void clearJavaInterfaces() {
        javaInterfaces.clear();
    }

    public static void addJavaInterface(ScriptingInterface si) {
        javaInterfaces.add(si);
    }
}
