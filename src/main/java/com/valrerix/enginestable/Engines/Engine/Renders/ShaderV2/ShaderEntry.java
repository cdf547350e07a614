/*
 * Describes one shader parameter: a type, a codeName and a name, plus a default value in the field
 * that matches the type. The typed constructors take the type from the overload used. The full
 * constructor sets every field and is the one clone relies on.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class ShaderEntry
{
    public String codeName, name;
    public Type type;
    public String defaultTexture;
    public ColorINT defaultColor;
    public Vector2 defaultVector2;
    public Vector3 defaultVector3;
    public float defaultFloat;

    /**
     * Same result as leaving the defaults unassigned: every object default is null and
     * defaultFloat is 0.
     */
    public ShaderEntry(Type type, String codeName, String name)
    {
        this.defaultTexture = null;
        this.defaultColor = null;
        this.defaultVector2 = null;
        this.defaultVector3 = null;
        this.defaultFloat = 0;
        this.type = type;
        this.codeName = codeName;
        this.name = name;
    }

    public ShaderEntry(Type type, String codeName, String name, String defaultTexture, ColorINT defaultColor, Vector2 defaultVector2, Vector3 defaultVector3, float defaultFloat)
    {
        this.type = type;
        this.codeName = codeName;
        this.name = name;
        this.defaultTexture = defaultTexture;
        this.defaultColor = defaultColor;
        this.defaultVector2 = defaultVector2;
        this.defaultVector3 = defaultVector3;
        this.defaultFloat = defaultFloat;
    }

    /**
     * Two strings give a Notetext entry; adding a third String gives a Texture entry instead.
     */
    public ShaderEntry(String codeName, String name)
    {
        this.codeName = codeName;
        this.type = Type.Notetext;
        this.name = name;
    }

    public ShaderEntry(String codeName, String name, float defaultFloat)
    {
        this.codeName = codeName;
        this.name = name;
        this.defaultFloat = defaultFloat;
        type = Type.Float;
    }

    /**
     * The overload decides the type: a float third argument gives Float, a ColorINT gives Color,
     * and the other default fields stay null or 0.
     */
    public ShaderEntry(String codeName, String name, ColorINT defaultColor)
    {
        this.codeName = codeName;
        this.name = name;
        this.defaultColor = defaultColor;
        type = Type.Color;
    }

    public ShaderEntry(String codeName, String name, Vector2 defaultVector2)
    {
        this.codeName = codeName;
        this.name = name;
        this.defaultVector2 = defaultVector2;
        type = Type.Vector2;
    }

    public ShaderEntry(String codeName, String name, Vector3 defaultVector3)
    {
        this.codeName = codeName;
        this.name = name;
        this.defaultVector3 = defaultVector3;
        type = Type.Vector3;
    }

    public ShaderEntry(String codeName, String name, String defaultTexture)
    {
        this.codeName = codeName;
        this.name = name;
        this.defaultTexture = defaultTexture;
        type = Type.Texture;
    }

    @Override
    public ShaderEntry clone()
    {
        // Shallow copy: the clone shares the same ColorINT and vector objects as this entry.
        return new ShaderEntry(type, codeName, name, defaultTexture, defaultColor, defaultVector2, defaultVector3, defaultFloat);
    }

    public enum Type
    {
        Texture,
        Color,
        Vector2,
        Vector3,
        Notetext,
        Float
    }

    /**
     * Returns false for every entry; the setter below ignores its argument and only returns this
     * for chaining.
     */
    public boolean isSendOnShadowMap()
    {
        return false;
    }

    public ShaderEntry setSendOnShadowMap(boolean send)
    {
        return this;
    }
}
