package com.valrerix.enginestable.Core.Components.Settings.Editor;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

/**
 * How a component draws its editor gizmo: the mesh (a project file or an asset), the shader, an
 * optional texture, the tint and whether it is drawn as wireframe.
 */
public class Gizmo {
    public String MESH;
    public boolean MESH_FROM_ASSETS;
    public String SHADER;
    public String TEXTURE;
    public ColorINT color;
    public boolean wireFrame;

    public Gizmo(String mesh, boolean meshFromAssets, String shader, String texture, ColorINT color, boolean wireFrame) {
        this.MESH = mesh;
        this.MESH_FROM_ASSETS = meshFromAssets;
        this.SHADER = shader;
        this.TEXTURE = texture;
        this.color = color;
        this.wireFrame = wireFrame;
    }
}
