/*
 * Stores save-game values as key/value pairs in seven lists, one per value type, each marked
 * @Expose for Gson. Every list is created lazily by its getter, since the fields start null and
 * may stay null after deserialization, and all other methods go through those getters. Each type
 * offers the same trio: save overwrites the first pair whose key is equal or appends a new one,
 * search scans linearly and returns that pair or null, and delete removes it. Keys are scoped per
 * type, so one key can hold a string and a float at once.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SaveGameFile implements Serializable {
    /**
     * Public and null until a getter or deserialization fills it; reading the field directly can
     * give null, so use the getter.
     */
    @Expose public List<StringPair> stringList;
    @Expose public List<FloatPair> floatList;
    @Expose public List<IntPair> intList;
    @Expose public List<Vector3Pair> vector3List;
    @Expose public List<Vector2Pair> vector2List;
    @Expose public List<QuaternionPair> quaternionList;
    @Expose public List<ColorPair> colorList;

    /**
     * Empties each list in place, creating any that were null, so lists obtained earlier from the
     * getters are emptied too.
     */
    public void clear() {
        getStringList().clear();
        getFloatList().clear();
        getIntList().clear();
        getVector3List().clear();
        getVector2List().clear();
        getQuaternionList().clear();
        getColorList().clear();
    }

    /**
     * Because an existing pair is updated rather than added, repeated saves under one key keep a
     * single entry as long as pairs are only added here.
     */
    public void save(String key, String value) {
        StringPair pair = searchString(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getStringList().add(new StringPair(key, value));
        }
    }

    /**
     * A key that is not present leaves the list unchanged.
     */
    public void deleteString(String key) {
        StringPair pair = searchString(key);
        if (pair != null) {
            getStringList().remove(pair);
        }
    }

    /**
     * Compares with equals, so matching is by content and a null key finds nothing; the cost grows
     * with the list length.
     */
    public StringPair searchString(String key) {
        for (StringPair stringPair : getStringList()) {
            if (stringPair.getKey().equals(key)) {
                return stringPair;
            }
        }
        return null;
    }

    /**
     * Never returns null; the returned list is the live field, so changes made through it persist
     * in the save data.
     */
    public List<StringPair> getStringList() {
        if (stringList == null) {
            stringList = new LinkedList<>();
        }
        return stringList;
    }

    /**
     * Same upsert as the string overload, kept in the separate float list.
     */
    public void save(String key, float value) {
        FloatPair pair = searchFloat(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getFloatList().add(new FloatPair(key, value));
        }
    }

    public void deleteFloat(String key) {
        FloatPair pair = searchFloat(key);
        if (pair != null) {
            getFloatList().remove(pair);
        }
    }

    public FloatPair searchFloat(String key) {
        for (FloatPair floatPair : getFloatList()) {
            if (floatPair.getKey().equals(key)) {
                return floatPair;
            }
        }
        return null;
    }

    public List<FloatPair> getFloatList() {
        if (floatList == null) {
            floatList = new LinkedList<>();
        }
        return floatList;
    }

    /**
     * Overload choice follows the argument's static type: save("hp", 3) lands in the int list and
     * save("hp", 3f) in the float list, and searchFloat("hp") does not see the int entry.
     */
    public void save(String key, int value) {
        IntPair pair = searchInt(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getIntList().add(new IntPair(key, value));
        }
    }

    public void deleteInt(String key) {
        IntPair pair = searchInt(key);
        if (pair != null) {
            getIntList().remove(pair);
        }
    }

    public IntPair searchInt(String key) {
        for (IntPair intPair : getIntList()) {
            if (intPair.getKey().equals(key)) {
                return intPair;
            }
        }
        return null;
    }

    public List<IntPair> getIntList() {
        if (intList == null) {
            intList = new LinkedList<>();
        }
        return intList;
    }

    /**
     * Upsert into the Vector3 list; a key used here is independent of the same key in the Vector2
     * list.
     */
    public void save(String key, Vector3 value) {
        Vector3Pair pair = searchVector3(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getVector3List().add(new Vector3Pair(key, value));
        }
    }

    public void deleteVector3(String key) {
        Vector3Pair pair = searchVector3(key);
        if (pair != null) {
            getVector3List().remove(pair);
        }
    }

    public Vector3Pair searchVector3(String key) {
        for (Vector3Pair vector3Pair : getVector3List()) {
            if (vector3Pair.getKey().equals(key)) {
                return vector3Pair;
            }
        }
        return null;
    }

    public List<Vector3Pair> getVector3List() {
        if (vector3List == null) {
            vector3List = new LinkedList<>();
        }
        return vector3List;
    }

    public void save(String key, Vector2 value) {
        Vector2Pair pair = searchVector2(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getVector2List().add(new Vector2Pair(key, value));
        }
    }

    public void deleteVector2(String key) {
        Vector2Pair pair = searchVector2(key);
        if (pair != null) {
            getVector2List().remove(pair);
        }
    }

    public Vector2Pair searchVector2(String key) {
        for (Vector2Pair vector2Pair : getVector2List()) {
            if (vector2Pair.getKey().equals(key)) {
                return vector2Pair;
            }
        }
        return null;
    }

    public List<Vector2Pair> getVector2List() {
        if (vector2List == null) {
            vector2List = new LinkedList<>();
        }
        return vector2List;
    }

    public void save(String key, Quaternion value) {
        QuaternionPair pair = searchQuaternion(key);
        if (pair != null) {
            pair.setValue(value);
        } else {
            getQuaternionList().add(new QuaternionPair(key, value));
        }
    }

    /**
     * Delete follows the same pattern for each type: search first, then remove the found pair.
     */
    public void deleteQuaternion(String key) {
        QuaternionPair pair = searchQuaternion(key);
        if (pair != null) {
            getQuaternionList().remove(pair);
        }
    }

    public QuaternionPair searchQuaternion(String key) {
        for (QuaternionPair quaternionPair : getQuaternionList()) {
            if (quaternionPair.getKey().equals(key)) {
                return quaternionPair;
            }
        }
        return null;
    }

    public List<QuaternionPair> getQuaternionList() {
        if (quaternionList == null) {
            quaternionList = new LinkedList<>();
        }
        return quaternionList;
    }

    /**
     * Colors are stored as ColorINT pairs under the same upsert rule as every other type.
     */
    public void save(String key, ColorINT color) {
        ColorPair pair = searchColor(key);
        if (pair != null) {
            pair.setValue(color);
        } else {
            getColorList().add(new ColorPair(key, color));
        }
    }

    public void deleteColor(String key) {
        ColorPair pair = searchColor(key);
        if (pair != null) {
            getColorList().remove(pair);
        }
    }

    public ColorPair searchColor(String key) {
        for (ColorPair colorPair : getColorList()) {
            if (colorPair.getKey().equals(key)) {
                return colorPair;
            }
        }
        return null;
    }

    public List<ColorPair> getColorList() {
        if (colorList == null) {
            colorList = new LinkedList<>();
        }
        return colorList;
    }

}
