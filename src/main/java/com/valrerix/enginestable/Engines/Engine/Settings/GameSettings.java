package com.valrerix.enginestable.Engines.Engine.Settings;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers.GameSettingsDrawer;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.valrerix.enginestable.Engines.Engine.TagSystem.TagSystem;

import java.io.Serializable;

/**
 * The project's game settings, kept in _PROJECT/settings.config: renderer choice, script
 * settings, physics layers and tags. Changes are saved by requestSave, written at the next frame
 * (several requests in one frame give one write).
 */
public class GameSettings implements Serializable {
    public static final String FOLDER = "_PROJECT";
    public static final String FILE = "settings.config";

    @Expose
    private GraphicsSettings graphicsSettings = new GraphicsSettings();
    @Expose
    private JavaSettings javaSettings = new JavaSettings();
    @Expose
    private PhysicsSettings physicsSettings = new PhysicsSettings();
    @Expose
    private TagSystem tagSystem = new TagSystem();

    /**
     * The settings tab the inspector shows.
     */
    public GameSettingsDrawer.Tab tab;

    private transient volatile boolean saveRequested = false;

    public GameSettings() {
    }

    /**
     * Fills what an older or partial settings file lacks.
     */
    public void onDeserialize() {
        if (graphicsSettings == null) graphicsSettings = new GraphicsSettings();
        if (javaSettings == null) javaSettings = new JavaSettings();
        if (physicsSettings == null) physicsSettings = new PhysicsSettings();
        if (tagSystem == null) tagSystem = new TagSystem();
        physicsSettings.onDeserialize();
    }

    public void requestSave() {
        saveRequested = true;
    }

    /**
     * Called every frame by the engine: writes the settings when a save was requested.
     */
    public void update() {
        if (saveRequested) {
            saveRequested = false;
            save(Main.getContext());
        }
    }

    public boolean save(Context context) {
        String data = Core.classExporter.getBuilder().toJson(this);
        return Core.classExporter.exportJson(FOLDER, FILE, data, context);
    }

    public GraphicsSettings getGraphicsSettings() {
        return graphicsSettings;
    }

    public JavaSettings getJavaSettings() {
        return javaSettings;
    }

    public PhysicsSettings getPhysicsSettings() {
        return physicsSettings;
    }

    public TagSystem getTagSystem() {
        return tagSystem;
    }
}
