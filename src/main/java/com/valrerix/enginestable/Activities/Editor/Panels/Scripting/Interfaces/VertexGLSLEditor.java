/*
 * Edits vertex shader scripts, stored as JSON project files, in a text editor panel. Opening or
 * replacing a file goes through loadFile, which parses the JSON into a VertexShaderScript and
 * shows its code as the editor text. Saving copies the editor text back into that object and
 * writes it as JSON to the path recorded in it. The loaded script object is the state these
 * methods share, and closing saves it before clearing it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.TextInterface;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.VertexShaderScript;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public class VertexGLSLEditor extends TextInterface{
    private String scriptName;
    private VertexShaderScript loadedVGLSL;

    @Override
    public void replaceScript(PFile file, Context context) {
        super.replaceScript(file, context);
        // Saving has to come before loadFile, because loadFile unloads the current script and
        // overwrites the editor text, which would lose unsaved edits.
        saveScript(context);
        loadFile(file.path);
    }

    @Override
    public void openScript(PFile file, Context context) {
        super.openScript(file, context);
        loadFile(file.path);
    }

    @Override
    public void onClose(Context context) {
        if(hasScript())
            saveScript(context);

        unload();
        super.onClose(context);
    }


    @Override
    public void init() {
        super.init();
    }

    @Override
    public void unload() {
        super.unload();
        loadedVGLSL = null;
        scriptName = null;
    }

    @Override
    public boolean saveScript(Context context) {
        super.saveScript(context);
        try {
            if (loadedVGLSL != null) {
                loadedVGLSL.setCode(getText());

                // The whole object, code included, is serialized and written to the path that
                // loadFile stored in its file field.
                Core.classExporter.exportJson(loadedVGLSL.file, Core.classExporter.getBuilder().toJson(loadedVGLSL), context);
                return true;
            }

            // Returns false without writing when no script is loaded; an exception during export
            // also gives false.
            return false;
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return false;
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean hasScript() {
        return loadedVGLSL != null;
    }

    @Override
    public boolean supportFile(PFile file) {
        return FormatDictionaries.formatMatch(file.getPath(), FormatDictionaries.VERTEX_GLSL);
    }

    public void loadFile(String file){
        init();
        unload();
        scriptName = StringUtils.getFileName(file,true);
        loadedVGLSL = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(file,context),VertexShaderScript.class);

        // When parsing yields null, an empty script is used instead, so later calls never see a
        // null script while a file is open.
        if(loadedVGLSL == null)
            loadedVGLSL = new VertexShaderScript("");

        loadedVGLSL.file = file;
        // Each tab becomes one space, so "\tx" is shown as " x", and the replaced code is what
        // saveScript later writes back.
        if(loadedVGLSL.getCode() != null)
            loadedVGLSL.setCode(loadedVGLSL.getCode().replace('\t',' '));
        openVGLSL();
    }

    private void openVGLSL(){
        if(loadedVGLSL.getCode() != null) {
            setText(loadedVGLSL.getCode());
        }else {
            setText("");
        }
    }
}
