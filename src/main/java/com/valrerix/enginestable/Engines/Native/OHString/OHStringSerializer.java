/*
 * Gson adapter that hands both directions to OHString's static helpers: an OHString is written as
 * a JSON string of its text, and any element read back becomes an OHString, with null giving null.
 */
package com.valrerix.enginestable.Engines.Native.OHString;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OHStringSerializer implements JsonSerializer<OHString>, JsonDeserializer<OHString> {

    @Override
    public JsonElement serialize(OHString src, Type typeOfSrc, JsonSerializationContext context) {
        return OHString.serialize(src);
    }

    @Override
    public OHString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return OHString.deserialize(json);
    }

}
