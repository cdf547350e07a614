/*
 * Wraps the file picker and file exporter dialogs so that callers receive a project-relative PFile
 * through SelectorInterface. Each static method returns at once if the activity or the listener is
 * null. Otherwise it opens its dialog with an anonymous listener. When a path is chosen, the
 * loaded project location plus a slash is removed from it. A null or empty path is passed on as
 * null.
 */
package com.valrerix.enginestable.Utils.FileSelectorUtil;

import android.app.Activity;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FileExporter.ExporterListener;
import com.valrerix.enginestable.Utils.FileExporter.FileExporter;
import com.valrerix.enginestable.Utils.FilePicker.FilePickerV2;
import com.valrerix.enginestable.Utils.FilePicker.PickerListener;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

public abstract class FileSelector {

    /**
     * Opens the picker restricted to formatAllowed, which is handed to the picker unchanged.
     */
    public static void showInput(String formatAllowed, Activity activity, SelectorInterface eventListener){
        if(activity == null || eventListener == null) return;

        FilePickerV2.open(activity, new PickerListener() {
            @Override
            public String getWantedFormat() {
                return formatAllowed;
            }

            @Override
            public void onSelected(String path) {
                // A cancelled or empty pick still reaches the listener, as null, so callers always
                // get an answer.
                if(path == null || path.isEmpty()){
                    eventListener.select(null);
                }else{
                    // Strip the loaded project location to get a project-relative path
                    eventListener.select(new PFile(path.replace(ProjectController.getLoadedProjectLocation(activity) + "/", "")));
                }
            }
        });
    }

    /**
     * Opens the exporter and derives all of its hints from one example path: the extension gives
     * the file format, the folder gives the suggested location, and the name gives the suggested
     * file name.
     */
    public static void showOutput(String pathExample, Activity activity, SelectorInterface eventListener){
        if(activity ==  null || eventListener ==  null) return;

        FileExporter.open(activity, new ExporterListener() {
            @Override
            public String getFileFormat() {
                String extension = StringUtils.getExtensionName(pathExample);
                // The exporter wants the format without a dot, so an extension such as ".png"
                // becomes "png", while "png" passes through unchanged.
                if(extension.startsWith(".")) return extension.substring(1);
                return extension;
            }

            @Override
            public String getExamplePath() {
                return StringUtils.getFileFolder(pathExample);
            }

            @Override
            public String getExampleFileName() {
                return StringUtils.getFileName(pathExample, true);
            }

            @Override
            public void onSelected(String path) {
                if(path == null || path.isEmpty()){
                    eventListener.select(null);
                }else{
                    // String.replace removes every occurrence of the project prefix, not only a
                    // leading one. A path outside the loaded project contains no prefix and stays
                    // absolute.
                    eventListener.select(new PFile(path.replace(ProjectController.getLoadedProjectLocation(activity) + "/", "")));
                }
            }
        });
    }
}
