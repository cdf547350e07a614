/*
 * Mutable text held in an OHCharDataBase char buffer whose capacity is the text length, so
 * length() and capacity() give the same number. Constructors and set overloads size the buffer to
 * the new text and copy it in from index 0, with empty input leaving or making the buffer empty.
 * Methods ending in Local change this instance, while concat, substring, replace and split return
 * new ones. Comparisons and searches against a Java String run char by char here; against another
 * OHString they go to the base class's equalsNative and indexOfNative. toString rebuilds a Java
 * String, which split, replace and JSON serialization go through.
 */
package com.valrerix.enginestable.Engines.Native.OHString;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.valrerix.enginestable.Engines.Native.Adapters.OHCharDataBase;

import java.io.Serializable;
import java.util.Objects;

public class OHString extends OHCharDataBase implements Serializable {

    /**
     * Runtime wrapper created on the first toJAVARuntime call or supplied by setRuntime; once
     * present it is returned as is.
     */
    JAVARuntime.OHString run;

    public OHString() {
        super(0);
    }

    public OHString(int size) {
        super(size);
    }

    public OHString(String string) {
        // Buffer size equals the text length; an empty text stops here with a zero-size buffer,
        // and a null text throws NullPointerException.
        super(string.length());

        if (string.isEmpty())
            return;

        // Writing starts from index 0 so the chars fill the buffer exactly.
        position(0);
        put(string.toCharArray());
    }

    public OHString(OHString string) {
        // Sized to the source's capacity and filled from it, which is also how clone copies.
        super(string.capacity());

        if (string.isEmpty())
            return;

        position(0);
        put(string);
    }

    public OHString(char[] chars, int offset, int length) {
        super(length);

        // A zero or negative length leaves the buffer as created, without copying.
        if (length <= 0)
            return;

        position(0);
        set(0, chars, offset, length);
    }

    public OHString(char[] chars) {
        this(chars, 0, chars.length);
    }

    public void set(String newData) {
        // Empty text switches to the base class's empty state instead of resizing to zero.
        if (newData.isEmpty()) {
            setEmptyDB();
            return;
        }

        super.resize(newData.length(), false);
        position(0);
        super.put(newData.toCharArray());
    }

    /**
     * Numbers use Java's string conversion, e.g. set(3) stores "3" and set(1.5f) stores "1.5".
     */
    public void set(int data) {
        set(data + "");
    }

    public void set(float data) {
        set(data + "");
    }

    public void set(double data) {
        set(data + "");
    }

    public void set(char data) {
        set(data + "");
    }

    public void set(short data) {
        set(data + "");
    }

    public void set(long data) {
        set(data + "");
    }

    /**
     * Stores the words true or false.
     */
    public void set(boolean data) {
        set(data ? "true" : "false");
    }

    public void set(OHString newData) {
        if (newData.isEmpty()) {
            setEmptyDB();
            return;
        }

        // Resized to the source's capacity, then filled from it starting at index 0.
        super.resize(newData.capacity(), false);
        position(0);
        super.put(newData);
    }

    public void set(char[] chars, int offset, int length) {
        // A length of zero or less empties this string.
        if (length <= 0) {
            setEmptyDB();
            return;
        }

        super.resize(length, false);
        position(0);
        super.set(0, chars, offset, length);
    }

    public char charAt(int index) {
        return get(index);
    }

    public void concatLocal(String string) {
        // Null or empty input leaves this string unchanged.
        if (string == null || string.length() <= 0)
            return;

        concatLocal(string.toCharArray());
    }

    public void concatLocal(OHString string) {
        if (string == null || string.isEmptyDB())
            return;

        super.concatLocal(string);
    }

    public void concatLocalAtStart(String string) {
        if (string == null || string.length() <= 0)
            return;

        concatLocalAtStart(string.toCharArray());
    }

    public void concatLocalAtStart(OHString string) {
        if (string == null || string.isEmptyDB())
            return;

        super.concatLocalAtStart(string);
    }

    public OHString concat(String string) {
        // Builds a new string sized for both parts, copying this first and the argument after;
        // "ab".concat("cd") gives a 4-char "abcd" and leaves this unchanged.
        OHString result = new OHString(capacity() + string.length());
        result.position(0);
        result.put(this);

        if (!string.isEmpty())
            result.put(string.toCharArray());

        return result;
    }

    public OHString concat(OHString string) {
        OHString result = new OHString(capacity() + string.length());
        result.position(0);
        result.put(this);

        if (!string.isEmpty())
            result.put(string);

        return result;
    }

    public OHString concatAtStart(String string) {
        // Same sizing as concat but the argument is copied first, so "ab".concatAtStart("cd")
        // gives "cdab".
        OHString result = new OHString(capacity() + string.length());
        result.position(0);

        if (!string.isEmpty())
            result.put(string.toCharArray());

        result.put(this);

        return result;
    }

    public OHString concatAtStart(OHString string) {
        OHString result = new OHString(capacity() + string.length());
        result.position(0);

        if (!string.isEmpty())
            result.put(string);

        result.put(this);

        return result;
    }

    public OHString substring(int beginIndex) {
        // Copies from beginIndex to the end, e.g. "hello".substring(2) has 5 - 2 = 3 chars, "llo".
        OHString newstring = new OHString(capacity() - beginIndex);
        newstring.set(0, this, beginIndex, capacity() - beginIndex);
        return newstring;
    }

    public OHString substring(int beginIndex, int endIndex) {
        // endIndex is exclusive: "hello".substring(1, 3) copies 2 chars, "el".
        OHString newstring = new OHString(endIndex - beginIndex);
        newstring.set(0, this, beginIndex, endIndex - beginIndex);
        return newstring;
    }

    @Override
    public void subStringLocal(int beginIndex) {
        super.subStringLocal(beginIndex);
    }

    @Override
    public void subStringLocal(int beginIndex, int endIndex) {
        super.subStringLocal(beginIndex, endIndex);
    }

    public boolean equalsNot(String string) {
        return !equals(string);
    }

    public boolean equalsNot(OHString string) {
        return !equals(string);
    }

    public boolean equals(String string) {
        if (string == null)
            return false;

        // Both-empty is accepted before the length test; otherwise lengths must match and every
        // char must be equal.
        if (isEmptyDB() && string.isEmpty())
            return true;

        if (super.capacity() != string.length())
            return false;

        for (int i = 0; i < string.length(); i++) {
            if (charAt(i) != string.charAt(i))
                return false;
        }

        return true;
    }

    public boolean equals(OHString string) {
        if (string == null)
            return false;

        // The same instance is equal without scanning; otherwise both-empty matches and the rest
        // is decided by equalsNative.
        if (string == this)
            return true;

        if (isEmptyDB() && string.isEmptyDB())
            return true;

        return equalsNative(string);
    }

    public boolean equalsIgnoreCase(OHString string) {
        if (string == null)
            return false;

        if (string == this)
            return true;

        if (isEmptyDB() && string.isEmptyDB())
            return true;

        // Case-insensitive comparison of two OHStrings is left to the base class.
        return equalsNativeIgnoreCase(string);
    }

    public boolean equalsIgnoreCase(String string) {
        if (string == null)
            return false;

        if (isEmptyDB() && string.isEmpty())
            return true;

        if (super.capacity() != string.length())
            return false;

        // Each pair of chars is tested with the rule below, so "Ab" equals "aB".
        for (int i = 0; i < string.length(); i++) {
            if (!charactersEqualIgnoringCase(charAt(i), string.charAt(i)))
                return false;
        }

        return true;
    }

    /**
     * Package-private copy of the CharUtils rule, used by equalsIgnoreCase(String).
     */
    static boolean charactersEqualIgnoringCase(char a, char b) {
        if (a == b) {
            return true;
        }

        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);

        if (upperA == upperB) {
            return true;
        }

        return Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

    public String[] splitToString(String delimiter) {
        // The delimiter is a regular expression as in String.split, so a dot must be escaped and
        // trailing empty pieces are dropped.
        return toString().split(delimiter);
    }

    public OHString[] split(OHString delimiter) {
        // Each piece becomes a new OHString; the delimiter is turned into a String and read as a
        // regular expression.
        String[] strings = toString().split(delimiter.toString());

        OHString[] result = new OHString[strings.length];

        for (int i = 0; i < strings.length; i++)
            result[i] = new OHString(strings[i]);

        return result;
    }

    public OHString[] split(String delimiter) {
        String[] strings = toString().split(delimiter.toString());

        OHString[] result = new OHString[strings.length];

        for (int i = 0; i < strings.length; i++)
            result[i] = new OHString(strings[i]);

        return result;
    }

    public JAVARuntime.OHString[] splitToRuntime(OHString delimiter) {
        String[] strings = toString().split(delimiter.toString());

        // Same split, but each piece is wrapped in a JAVARuntime.OHString.
        JAVARuntime.OHString[] result = new JAVARuntime.OHString[strings.length];

        for (int i = 0; i < strings.length; i++)
            result[i] = new JAVARuntime.OHString(strings[i]);

        return result;
    }

    public JAVARuntime.OHString[] splitToRuntime(String delimiter) {
        String[] strings = toString().split(delimiter.toString());

        JAVARuntime.OHString[] result = new JAVARuntime.OHString[strings.length];

        for (int i = 0; i < strings.length; i++)
            result[i] = new JAVARuntime.OHString(strings[i]);

        return result;
    }

    public OHString replace(String target, String replacement) {
        // Literal, not regex, replacement of every occurrence, returned as a new string; this one
        // is unchanged.
        String result = toString().replace(target, replacement);

        return new OHString(result);
    }

    public OHString replace(OHString target, OHString replacement) {
        String result = toString().replace(target.toString(), replacement.toString());

        return new OHString(result);
    }

    /**
     * Goes through set(String), so a result with no chars empties this string.
     */
    public void replaceLocal(String target, String replacement) {
        set(toString().replace(target, replacement));
    }

    public void replaceLocal(OHString target, OHString replacement) {
        set(toString().replace(target.toString(), replacement.toString()));
    }

    public int indexOf(String str) {
        // A null argument throws NullPointerException; an empty argument or an empty string
        // returns -1.
        Objects.requireNonNull(str, "str can't be null");

        if (isEmpty() || str.isEmpty()) {
            return -1;
        }

        int matchedChars = 0;
        // Naive scan: finding "ba" in "abab", i = 0 mismatches, i = 1 and i = 2 match, so it
        // returns 2 - 2 + 1 = 1.
        for (int i = 0; i < capacity(); i++) {
            if (charAt(i) == str.charAt(matchedChars)) {
                ++matchedChars;
            } else {
                // Restart the match one character after where it began
                i -= matchedChars;
                matchedChars = 0;
            }

            if (matchedChars == str.length()) {
                // i is the last matched index, so the match starts length - 1 chars earlier.
                return i - str.length() + 1;
            }
        }

        return -1;
    }

    public int indexOf(OHString str) {
        Objects.requireNonNull(str, "str can't be null");

        if (isEmpty() || str.isEmpty())
            return -1;

        // Searching for an OHString is done by the base class's indexOfNative.
        return indexOfNative(str);
    }

    public boolean contains(String str) {
        // Unlike indexOf, a null argument gives false instead of throwing.
        if (str == null) {
            return false;
        }
        if (isEmpty() || str.isEmpty()) {
            return false;
        }

        int matchedChars = 0;
        // Same restarting scan as indexOf, stopping at the first full match.
        for (int i = 0; i < capacity(); i++) {
            if (charAt(i) == str.charAt(matchedChars)) {
                ++matchedChars;
            } else {
                // Restart the match one character after where it began
                i -= matchedChars;
                matchedChars = 0;
            }

            if (matchedChars == str.length()) {
                return true;
            }
        }

        return false;
    }

    public boolean contains(OHString str) {
        if (str == null) {
            return false;
        }

        if (isEmpty() || str.isEmpty())
            return false;

        // Found when indexOfNative gives a non-negative index.
        return indexOfNative(str) >= 0;
    }

    public OHString trim() {
        final int originalLength = length();
        int len = originalLength;
        int st = 0;

        // Chars at or below the space, including tabs and newlines, are stripped from both ends;
        // for "  ab " this gives st = 2 and len = 4.
        while ((st < len) && (charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (charAt(len - 1) <= ' ')) {
            len--;
        }
        // Returns this same instance when nothing was stripped, otherwise a new substring, "ab" in
        // the example.
        return ((st > 0) || (len < originalLength)) ? substring(st, len) : this;
    }

    public boolean isEmpty() {
        return capacity() == 0;
    }

    @Override
    public OHString clone() {
        return new OHString(this);
    }

    public static OHString clone(OHString string) {
        // A null argument gives null instead of throwing.
        return string != null ? string.clone() : null;
    }

    public int length() {
        return super.capacity();
    }

    public static JsonElement serialize(OHString data) {
        // Null maps to Java null, anything else to a JSON string of its text.
        if (data == null) {
            return null;
        }
        return new JsonPrimitive(data.toString());
    }

    public static OHString deserialize(JsonElement element) {
        if (element == null) {
            return null;
        }
        // A primitive gives its text, numbers and booleans included; any other element, JsonNull
        // too, becomes its JSON text, so JsonNull yields the four chars null.
        if (element.isJsonPrimitive()) {
            String str = element.getAsJsonPrimitive().getAsString();
            return (str != null) ? new OHString(str) : null;
        }
        return new OHString(element.toString());
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        // Appends every char up to capacity, so the result has length() chars.
        for (int x = 0; x < super.capacity(); x++)
            stringBuilder.append(get(x));

        return stringBuilder.toString();
    }

    public static String toString(OHString data) {
        if (data == null)
            return null;
        else
            return data.toString();
    }

    public void setRuntime(JAVARuntime.OHString run) {
        this.run = run;
    }

    public JAVARuntime.OHString toJAVARuntime() {
        // Created once from this string and cached; later calls return the cached wrapper.
        if (run == null) {
            run = new JAVARuntime.OHString(this);
            return run;
        }
        return run;
    }

}
