/*
 * Holds one shader setting as a name, a type tag and a string payload, all three marked for Gson
 * export. Static setData overloads encode booleans, numbers, vectors, colors and textures into
 * that payload, and the matching fromData readers decode it, treating a null or empty payload as
 * absent. find and findOrCreate search a caller's list by name and type, comparing both without
 * regard to case.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred;

import JAVARuntime.Texture;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

public class SerializableShaderEntry {

    @Expose
    public String
            name = "",
            data= "";
    @Expose
    public String type= UNDEFINED_TYPE;

    public SerializableShaderEntry(){

    }
    public SerializableShaderEntry(String name, String data, String type){
        this.name=name;
        this.data=data;
        this.type=type;
    }

    public static final String STRING_TYPE="String";
    public static final String TEXTURE_TYPE="Texture";
    public static final String COLOR_TYPE="Color";
    public static final String BOOLEAN_TYPE="Boolean";
    public static final String FLOAT_TYPE="Float";
    public static final String VEC2_TYPE="Vector2";
    public static final String VEC3_TYPE="Vector3";
    /**
     * An entry with no explicit type is tagged as Boolean, so booleanFromData reads its empty
     * payload as false.
     */
    public static final String UNDEFINED_TYPE=BOOLEAN_TYPE;

    /**
     * Returns the first entry whose name and type both match ignoring case, so "Albedo" with
     * "texture" finds "albedo" with "Texture"; returns null when nothing matches or the list is
     * empty.
     */
    public static SerializableShaderEntry find(String name, String type, List<SerializableShaderEntry> context){
        for(int i=0; i<context.size(); i++){
            SerializableShaderEntry check=context.get(i);

            if(check.name.equalsIgnoreCase(name) && check.type.equalsIgnoreCase(type)){
                return check;
            }
        }

        return null;
    }

    /**
     * On a miss this returns a new entry with empty data but does not add it to the list, so the
     * caller must insert it before later lookups can find it.
     */
    public static SerializableShaderEntry findOrCreate(String name, String type, List<SerializableShaderEntry> context){
        for(int i=0; i<context.size(); i++){
            SerializableShaderEntry check=context.get(i);

            if(check.name.equalsIgnoreCase(name) && check.type.equalsIgnoreCase(type)){
                return check;
            }
        }

        SerializableShaderEntry output=new SerializableShaderEntry();
        output.name=name;
        output.type=type;

        return output;
    }

    /*
    * setData
    * */
    public static void setData(SerializableShaderEntry entry, String object) {
        entry.data = object;
    }

    public static void setData(SerializableShaderEntry entry, boolean object) {
        // Written in lowercase because booleanFromData decodes only the exact text "true" as true.
        entry.data = object ? "true" : "false";
    }

    public static void setData(SerializableShaderEntry entry, int object) {
        entry.data = object + "";
    }

    public static void setData(SerializableShaderEntry entry, float object) {
        // String concatenation produces Java's float text, so 1.5f is stored as "1.5".
        entry.data = object + "";
    }

    public static void setData(SerializableShaderEntry entry, Vector2 object) {
        entry.data = object.toJson();
    }

    public static void setData(SerializableShaderEntry entry, Vector3 object) {
        entry.data = object.toJson();
    }

    public static void setData(SerializableShaderEntry entry, ColorINT object) {
        entry.data = object.toJson();
    }

    public static void setData(SerializableShaderEntry entry, FileTexture object) {
        // A null texture stores null data, which every reader except stringFromData treats the
        // same as an empty payload.
        if (object != null) entry.data = object.getFile();
        else entry.data = null;
    }

    public static void setData(SerializableShaderEntry entry, Texture object) {
        // Only a texture wrapping a FileTexture keeps its file path; a null texture or any other
        // instance type stores an empty string.
        if (object != null && object.instance instanceof FileTexture) {
            entry.data = ((FileTexture) object.instance).getFile();
        }
        else entry.data = "";
    }


    /*
    * fromData
    * */
    public static Vector3 vec3FromData(SerializableShaderEntry entry) {
        // Absent data yields null instead of being parsed, so callers of the vector, color and
        // texture readers must handle null.
        return (entry.data == null || entry.data.isEmpty()) ? null : Vector3.fromJson(entry.data);
    }

    public static Vector2 vec2FromData(SerializableShaderEntry entry) {
        return (entry.data == null || entry.data.isEmpty()) ? null : Vector2.fromJson(entry.data);
    }

    public static ColorINT colorFromData(SerializableShaderEntry entry) {
        return (entry.data == null || entry.data.isEmpty()) ? null : ColorINT.fromJson(entry.data);
    }

    public static boolean booleanFromData(SerializableShaderEntry entry) {
        // The comparison is case-sensitive, so "TRUE" or "1" decode to false.
        return (entry.data == null || entry.data.isEmpty()) ? false : (entry.data.equals("true"));
    }

    public static float floatFromData(SerializableShaderEntry entry) {
        return (entry.data == null || entry.data.isEmpty()) ? 0 : Mathf.stringToFloat(entry.data, 0);
    }

    public static int intFromData(SerializableShaderEntry entry) {
        return (entry.data == null || entry.data.isEmpty()) ? 0 : Mathf.stringToInt(entry.data, 0);
    }

    public static FileTexture textureFromData(SerializableShaderEntry entry) {
        return (entry.data == null || entry.data.isEmpty()) ? null : TextureManager.tryLoadTexture(entry.data);
    }

    public static String stringFromData(SerializableShaderEntry entry) {
        // Returns the raw payload, which can be null after a null FileTexture was stored.
        return entry.data;
    }

    @Override
    public SerializableShaderEntry clone(){
        // The copy is a separate object holding the same three values, so reassigning its fields
        // leaves the original unchanged.
        return new SerializableShaderEntry(this.name, this.data, this.type);
    }
}
