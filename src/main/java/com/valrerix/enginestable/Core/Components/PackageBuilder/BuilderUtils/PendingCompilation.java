package com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.BuildAPKActivity.BuildConfigs;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;

/**
 * The cloud build in progress: its server id, the project it packs, where its zip is, and how far it got
 * (0 requested, 2 packed, 3 uploaded, -1 upload failed). Saved in the settings folder.
 */
public class PendingCompilation {
    private static final String FOLDER = "Builder", FILE = "pending.config";

    @Expose
    public String id;
    @Expose
    public String localProjectName;
    @Expose
    public String zipPath;
    @Expose
    public int status = 0;
    @Expose
    public BuildConfigs buildConfigs;

    public PendingCompilation(String id, String localProjectName, String zipPath, BuildConfigs buildConfigs) {
        this.id = id;
        this.localProjectName = localProjectName;
        this.zipPath = zipPath;
        this.buildConfigs = buildConfigs;
    }

    public static void save(PendingCompilation pendingCompilation) {
        Context context = Main.getContext();
        Core.classExporter.exportSettingJson(FOLDER, FILE, Core.classExporter.getBuilder().toJson(pendingCompilation), context);
    }
}
