package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import com.valrerix.enginestable.Utils.FormatDictionaries;

/**
 * The extensions the Files panel hides. Hidden files show again when PFSettings.showHide is on;
 * always-hidden ones never show.
 */
public class ProjectConfig {

    /**
     * Model import folders (shown as children of their model instead) and compiled Java output.
     */
    private static final String[] HIDE_FILES = {".meta", FormatDictionaries.JAVADEX, FormatDictionaries.JAVACLASS};

    /**
     * Intermediate files of the Java compiler.
     */
    private static final String[] ALWAYS_HIDE_FILES = {FormatDictionaries.JAVAC};

    public static String[] getHideFiles() {
        return HIDE_FILES;
    }

    public static String[] getAwaysHideFiles() {
        return ALWAYS_HIDE_FILES;
    }
}
