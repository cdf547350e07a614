/*
 * Static helpers that wrap org.json access so that failures come back as null or sentinel strings
 * instead of exceptions. The encode methods escape double quotes, and decodeFromString undoes only
 * that. The getter chain lets callers walk nested objects and arrays without handling
 * JSONException.
 */
package com.valrerix.enginestable.Utils.Post.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public static String encodeToString(JSONObject str){
        try {
            String s = "";
            if (str != null) {
                s = str.toString();
            }

            // The regex replacement "\\\\\"" is a literal backslash followed by a quote, so
            // {"a":1} becomes {\"a\":1}.
            s = s.replaceAll("\"", "\\\\\"");
            return s;
        }catch (Exception e){
            return "@rrorEncode";
        }
    }

    public static String encodeToString(String str){
        try {
            return str.replaceAll("\"", "\\\\\"");
        }catch (Exception e){
            return "@rrorEncode";
        }
    }

    public static String decodeFromString(String s) {

        try {
            // Unescapes quotes only, as encodeToString escapes nothing else.
            s = s.replaceAll("\\\\\"", "\"");
        } catch (Exception e) {
            return "@rrorEncode";
        }

        return s;
    }

    /**
     * Returns null when the text is not a valid JSON object.
     */
    public static JSONObject stringToObject(String str) {

        JSONObject json = null;

        try {
            json = new JSONObject(str);
        } catch (JSONException ignored) {
        }

        return json;
    }

    /**
     * Returns null when the parent is null, the key is absent, or the value is not an object.
     */
    public static JSONObject getObjectFromOther(JSONObject str, String value) {
        JSONObject json = null;

        try {
            if (str != null) {
                json = str.getJSONObject(value);
            }

        } catch (JSONException ignored) {
        }

        return json;
    }

    /**
     * Returns null when the parent is null, the key is absent, or the value is not an array.
     */
    public static JSONArray getArray(JSONObject str, String value) {
        JSONArray json = null;

        try {
            if (str != null) {
                json = str.getJSONArray(value);
            }

        } catch (JSONException ignored) {
        }

        return json;
    }

    /**
     * Returns null for a null array, an index out of range, or a non-object element.
     */
    public static JSONObject getObjectFromArray(JSONArray str, int index) {
        JSONObject json = null;

        try {
            if (str != null) {
                json = str.getJSONObject(index);
            }

        } catch (JSONException ignored) {
        }

        return json;
    }

    /**
     * For callers that hold the parsed reply as an Object: anything but a JSONObject reads as null.
     */
    public static String getValueFromObject(Object str, String value) {
        return getValueFromObject(str instanceof JSONObject ? (JSONObject) str : null, value);
    }

    /**
     * Three outcomes: "" for a null object, "not_found" when the key is missing, and otherwise the
     * value's toString, so numbers come back as text.
     */
    public static String getValueFromObject(JSONObject str, String value) {
       String s = "not_found";

        try {
            if (str != null) {
                s = str.get(value).toString();
            } else {
                s = "";
            }

        } catch (JSONException ignored) {
        }

        return s;
    }
}
