/*
 * Wraps org.json parsing and lookup in helpers that return null or a default instead of throwing.
 * It also converts JSON text to and from a form in which each double quote is preceded by a
 * backslash.
 */
package com.valrerix.enginestable.Engines.Engine.Post.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    public static String encodeToString(JSONObject root){
        String j = "@rrorEncode";
        try{
            // A null root yields an empty string rather than the error marker.
            j = root != null ? root.toString() : "";
            // The replacement is regex-escaped to emit a backslash then a quote, so {"a":1}
            // becomes {\"a\":1}.
            j = j.replaceAll("\"", "\\\\\"");
        }catch (Exception e){
        }
        return j;
    }

    public static String encodeToString(String j){
        try{
            // A null argument throws NullPointerException here, and the method then returns
            // "@rrorEncode".
            j = j.replaceAll("\"", "\\\\\"");
        }catch (Exception e){
            j = "@rrorEncode";
        }
        return j;
    }

    public static String decodeFromString(String s){
        String j = s;
        try{
            // Reverses the encoding by turning each backslash-quote pair back into a bare quote.
            j = j.replaceAll("\\\\\"","\"");
        }catch (Exception e){
            j = "@rrorEncode";
        }
        return j;
    }

    public static JSONObject stringToObject(String j){
        JSONObject root = null;
        try{
            // Malformed text returns null instead of throwing.
            root = new JSONObject(j);
        } catch (JSONException e) {
            return null;
        }
        return root;
    }

    public static JSONObject getObjectFromOther(JSONObject root, String name){
        JSONObject object = null;
        try{
            if (root != null){
                // Returns null when root is null, or when the key is missing or holds another
                // type; the array helpers below follow the same rule.
                object = root.getJSONObject(name);
            }
        } catch (JSONException e) {
        }
        return object;
    }

    public static JSONArray getArray(JSONObject root, String arrayname){
        JSONArray array = null;
        try{
            if (root != null){
                array = root.getJSONArray(arrayname);
            }
        } catch (JSONException e) {
        }
        return array;
    }

    public static JSONObject getObjectFromArray(JSONArray array, int number){
        JSONObject jObject = null;
        try {
            if (array != null) {
                jObject = array.getJSONObject(number);
            }
        } catch (JSONException e) {
            return jObject;
        }
        return jObject;
    }

    public static String getValueFromObject(JSONObject root, String name){
        String value = "not_found";
        try {
            // A missing key leaves "not_found", while a null root returns "".
            value = root != null ? root.get(name).toString() : "";
        } catch (JSONException ignore) { }
        return value;
    }

    public static String getValueFromObject(JSONObject root, String name, String def){
        String value = def;
        try {
            if (root != null) {
                // A null root and a missing key both return def.
                value = root.get(name).toString();
            }
        } catch (JSONException ignore) {
        }
        return value;
    }
}
