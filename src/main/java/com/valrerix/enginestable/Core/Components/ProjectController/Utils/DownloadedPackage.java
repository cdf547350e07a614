package com.valrerix.enginestable.Core.Components.ProjectController.Utils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A marketplace package imported into a project, with the files of it the editor can use.
 */
public class DownloadedPackage {
    @Expose
    public String packID;
    @Expose
    public List<String> usefulFiles;

    public DownloadedPackage(String packID, List<String> usefulFiles) {
        this.packID = packID;
        this.usefulFiles = usefulFiles != null ? usefulFiles : new ArrayList<String>();
    }
}
