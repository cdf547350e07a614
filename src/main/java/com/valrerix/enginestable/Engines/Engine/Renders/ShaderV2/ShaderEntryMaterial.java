/*
 * Deprecated record of one material parameter value, keyed by codeName and tittle, with the value
 * stored in the field matching its ShaderEntry.Type. The @Expose fields are the ones a Gson
 * instance set to honour that annotation reads and writes. shaderEntry is not among them, so it
 * does not travel with that form.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

@Deprecated
public class ShaderEntryMaterial implements Serializable
{
    @Expose
    public String tittle, codeName;
    @Expose
    public ShaderEntry.Type type;
    @Expose
    public String textureFile;
    @Expose
    public ColorINT color;
    @Expose
    public Vector2 vector2;
    @Expose
    public Vector3 vector3;
    @Expose
    public float floatValue;

    public ShaderEntry shaderEntry;

    /**
     * Each constructor stores one value and sets type from the overload; for example, a float
     * argument gives Type.Float. The other value fields stay null or 0.
     */
    public ShaderEntryMaterial(String codeName, String tittle, String textureFile)
    {
        this.codeName = codeName;
        this.tittle = tittle;
        this.textureFile = textureFile;

        this.type = ShaderEntry.Type.Texture;
    }

    public ShaderEntryMaterial(String codeName, String tittle, ColorINT color)
    {
        this.codeName = codeName;
        this.tittle = tittle;
        this.color = color;

        this.type = ShaderEntry.Type.Color;
    }

    public ColorINT getColor()
    {
        // A fresh ColorINT is returned but not stored, so changes made to it are lost; setColor is
        // what keeps a value.
        if (color == null)
        {
            return new ColorINT();
        }

        return color;
    }

    public void setColor(ColorINT color)
    {
        this.color = color;
    }

    public ShaderEntryMaterial(String codeName, String tittle, Vector2 vector2)
    {
        this.codeName = codeName;
        this.tittle = tittle;
        this.vector2 = vector2;

        this.type = ShaderEntry.Type.Vector2;
    }

    /**
     * Returns null when the entry was built with another type, and the same holds for getVector3.
     */
    public Vector2 getVector2()
    {
        return vector2;
    }

    public void setVector2(Vector2 vector2)
    {
        this.vector2 = vector2;
    }

    public ShaderEntryMaterial(String codeName, String tittle, Vector3 vector3)
    {
        this.codeName = codeName;
        this.tittle = tittle;
        this.vector3 = vector3;

        this.type = ShaderEntry.Type.Vector3;
    }

    public Vector3 getVector3()
    {
        return vector3;
    }

    public void setVector3(Vector3 vector3)
    {
        this.vector3 = vector3;
    }

    public ShaderEntryMaterial(String codeName, String tittle, float floatValue)
    {
        this.codeName = codeName;
        this.tittle = tittle;
        this.floatValue = floatValue;

        this.type = ShaderEntry.Type.Float;
    }

    /**
     * Returns 0 unless the entry was built as a Float entry or set later.
     */
    public float getFloatValue()
    {
        return floatValue;
    }

    public void setFloatValue(float floatValue)
    {
        this.floatValue = floatValue;
    }

    public void destroyCache()
    {

    }
}
