package com.valrerix.enginestable.Core.Components.ProjectController.Utils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's version file (_EDITOR/pv.config): the app version that last opened the project and
 * the marketplace packages imported into it.
 */
public class ProjectVersion {
    @Expose
    public int editorVersionCode;
    @Expose
    public String editorVersionName;
    @Expose
    private List<DownloadedPackage> downloadedPackages = new ArrayList<>();

    public List<DownloadedPackage> getDownloadedPackages() {
        if (downloadedPackages == null) downloadedPackages = new ArrayList<>();
        return downloadedPackages;
    }
}
