/*
 * Holds engine-wide settings: the chosen OpenGL version, shader and file settings objects, GLSL
 * precision keywords and the default skybox mesh, shader and texture paths. init forwards to the
 * shader settings, and getOGLVersionFloat turns the chosen version into a number.
 */
package com.valrerix.enginestable.Core.Components.Settings.Engine;

import com.valrerix.enginestable.Core.Components.Settings.Engine.Files.Files;
import com.valrerix.enginestable.Core.Components.Settings.Engine.Shaders.Shaders;
import com.valrerix.enginestable.Core.Core;

public class Engine {

    public String deviceFirebaseUID, multiplayerDeviceClient;

    public OGLVersion oglVersion;
    public Shaders shaders = new Shaders();
    public Files files=new Files();

    public String HIGH_PRECISION="highp";
    public String MEDIUM_PRECISION="mediump";
    public String LOW_PRECISION="lowp";

    public String SKYBOX_MESH = "Engine/Primitives/Models/Cubemap.obj";
    public String SKYBOX_MESH_PANORAMA = "Engine/Primitives/Models/panorama_skybox.obj";
    public boolean SKYBOX_MESH_FROM_ASSETS = true;
    public String SKYBOX_SHADER = "SelfIlumin/Simple";
    public String SKYBOX_Texture = "@@ASSET@@/" + "Engine/Textures/Defaults/DefaultSkybox 002.jpg";

    /**
     * Reads the version from Core.settingsController.engine rather than from this instance, so the
     * two may differ. For example, GL31 gives 3.1f.
     */
    public float getOGLVersionFloat() {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
                return 2;
            case GL3:
                return 3;
            case GL31:
                return 3.1f;
            // An unmatched version prints a stack trace instead of propagating the exception, so
            // the caller receives 0.
            default:
                try {
                    throw new IllegalArgumentException("Invalid " + Core.settingsController.engine.oglVersion + " version");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
        }
        return 0;
    }

    public void init() {
        shaders.init();
    }

    public enum OGLVersion{
        GL2,
        GL3,
        GL31
    }

}
