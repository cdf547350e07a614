package com.valrerix.enginestable.Engines.Engine.TextRender.Lib;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

/**
 * What the 3D text renderer draws for one Text3D: text in the xy plane of modelMatrix, from the
 * origin to (globalSizeX, -globalSizeY).
 */
public class Text3DRender {
    public Font font;
    public OHString text;
    public Component component;
    public float scale = 1f;
    public ColorINT colorINT;
    public float globalSizeX, globalSizeY;
    public final float[] modelMatrix = new float[16];
}
