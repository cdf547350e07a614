package com.valrerix.enginestable.Activities.Editor.Panels.Files;

/**
 * Files panel settings, read with Gson from the "pf/pfsettings.config" setting file. With showHide
 * on, the panel also lists the entries that ProjectConfig hides by default.
 */
public class PFSettings {

    public boolean showHide = false;

    public PFSettings() {
    }
}
