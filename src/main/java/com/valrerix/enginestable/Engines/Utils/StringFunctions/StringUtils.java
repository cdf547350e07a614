/*
 * Static string helpers with no shared state: path pieces split on "/" and extensions on the last
 * ".", character stripping, case and spacing changes, padding, truncation, null-tolerant equality,
 * and tag replacement. In replaceTagsFromText, each Tags pair supplies left and right regex
 * fragments, and its ReplaceInterface rewrites the text found between them. Tags are applied one
 * after another, so each one sees the text produced by the previous one.
 */
package com.valrerix.enginestable.Engines.Utils.StringFunctions;

import android.content.Context;
import android.text.format.Formatter;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    @Deprecated
    public static String removeSpecialCharacters(String value) {
        // Each character outside ASCII letters and digits, accented letters included, becomes a
        // single space. A null value is returned as null.
        if (value != null) {
            return value.replaceAll("[^a-zA-Z0-9]", " ");
        }
        return value;
    }

    public static String removeSpecialCharacters(String value, String remove) {
        if (value != null) {
            // Because remove is a regex replacement string, a "$" or "\" in it is read as a group
            // reference or escape.
            return value.replaceAll("[^a-zA-Z0-9]", remove);
        }
        return value;
    }

    public static String onlyNumbers(String value) {
        // Keeps only digits and dots, so "R$ 1.234,56" becomes "1.23456". A null value throws.
        return value.replaceAll("[^\\d.]", "");
    }

    public static String projectFileRemoveSpecial(String value) {
        value = value.replaceAll("-", "");
        value = value.replaceAll("-", "");
        value = value.replaceAll("_", "");
        value = value.replaceAll("/", "");
        value = value.replaceAll(">", "");
        value = value.replaceAll("<", "");
        value = value.replaceAll(":", "");
        value = value.replaceAll(";", "");
        value = value.replaceAll("!", "");
        value = value.replaceAll("@", "");
        value = value.replaceAll("#", "");
        value = value.replaceAll("%", "");
        value = value.replaceAll("&", "");
        value = value.replaceAll("=", "");
        value = value.replaceAll("§", "");
        value = value.replaceAll(",", "");
        // Literal replace here, because in regex "." would match every character. Spaces are kept,
        // so "my-file_v1.2" becomes "myfilev12".
        value = value.replace(".", "");

        return value;
    }

    public static String randomUUID() {
        // Yields 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * An empty list yields "".
     */
    public static String commonPath(List<String> paths) {
        String common = "";
        if (paths.size() > 1) {
            String[][] folders = new String[paths.size()][];
            for (int i = 0; i < paths.size(); i++) {
                folders[i] = paths.get(i).split("/");
            }
            // Example: ["a/b/c.txt", "a/b/d.txt"] matches "a" and then "b", stops at the differing
            // third segment, and gives "a/b/". A segment missing from a shorter path also stops
            // the loop.
            for (int j = 0; j < folders[0].length; j++) {
                String thisFolder = folders[0][j];
                boolean allMatched = true;
                for (int i = 1; i < folders.length && allMatched; i++) {
                    if (folders[i].length <= j) {
                        allMatched = false;
                        break;
                    }
                    allMatched &= folders[i][j].equals(thisFolder);
                }
                if (allMatched) {
                    common += thisFolder + "/";
                } else {
                    break;
                }
            }
        } else if (paths.size() == 1) {
            // A single path yields its folder plus "/".
            common = getFileFolder(paths.get(0)) + "/";
        }

        return common;
    }

    public static String getFileName(String value) {
        if (value != null && value.contains("/")) {
            try {
                // "a/b/" yields "".
                value = value.substring(value.lastIndexOf("/") + 1, value.length());
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    public static String getFileName(String value, boolean ignoreExtension) {
        if (value == null) return null;

        String name = getFileName(value);
        if (ignoreExtension && name.contains(".")) {
            // "a/b.tar.gz" becomes "b.tar", and ".hidden" becomes "".
            name = name.substring(0, name.lastIndexOf("."));
        }

        return name;
    }

    public static String getFileFolder(String value) {
        try {
            if (value.contains("/")) {
                // "a/b/c.txt" gives "a/b", and "/c" gives "". A null value throws inside the try
                // and is returned as null.
                return value.substring(0, value.lastIndexOf("/"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }

        return value;
    }

    public static String getExtensionName(String value) {
        try {
            if (value.contains(".")) {
                // The result keeps the dot (".txt"). Without a dot the whole value comes back, and
                // "dir.v2/file" gives ".v2/file".
                return value.substring(value.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }

        return value;
    }

    public static String removeExtension(String value) {
        if (value.contains(".")) {
            return value.substring(0, value.lastIndexOf("."));
        }

        return value;
    }

    public static String getLastFolder(String path) {
        if (path != null && path.contains("/")) {
            // split drops trailing empty strings, so "a/b/" gives "b". "/" splits to an empty
            // array and is returned unchanged.
            String[] split = path.split("/");
            if (split.length > 0) {
                return split[split.length - 1];
            }
        }
        return path;
    }

    public static String formatBytesSize(Context context, long bytesValue) {
        if (context != null) {
            return Formatter.formatShortFileSize(context, bytesValue);
        }

        // A null context yields "".
        return "";
    }

    public static String capFirstLetter(String value) {
        try {
            // Empty or null input throws and is returned unchanged.
            value = value.substring(0, 1).toUpperCase() + value.substring(1);
        } catch (Exception e) {
        }
        return value;
    }

    public static String capLowFirstLetter(String value) {
        try {
            value = value.substring(0, 1).toLowerCase() + value.substring(1);
        } catch (Exception e) {
        }
        return value;
    }

    public static String addSpaceBetweenCapitals(String value) {
        try {
            // Puts a space before each capital or digit that follows another character and is
            // followed by a word character: "helloWorld" becomes "hello World". The loop stops at
            // length 1, so a lone " " is kept.
            String line = value.replaceAll("(.)([A-Z0-9]\\w)", "$1 $2");

            while (line.startsWith(" ") && line.length() > 1) {
                line = line.substring(1);
            }

            return line;
        } catch (Exception e) {
        }

        return value;
    }

    public static boolean equals(String a, String b) {
        // Null counts as "", so equals(null, "") is true.
        a = a == null ? "" : a;
        b = b == null ? "" : b;

        return a.equals(b);
    }

    public static boolean equals(OHString a, OHString b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (b == null) {
            return false;
        }

        // Both values are non-null here, and the result is OHString's own equals.
        return a.equals(b);
    }


    public static String replaceTagsFromText(String value, Tags... tags) {
        String text = value;

        for (Tags tag : tags) {
            StringBuffer result = new StringBuffer();

            // The tag strings go into the pattern unquoted, so regex metacharacters in them keep
            // their meaning. The lazy group takes the shortest span, and DOTALL lets it cross
            // newlines.
            Matcher m = Pattern.compile(tag.getLeft() + "(.*?)" + tag.getRight(), Pattern.DOTALL).matcher(text);

            while (m.find()) {
                String cut = m.group(1);

                cut = tag.getReplaceInterface().replaceText(cut);

                // When the interface returns null, appendReplacement is skipped and the append
                // position stays put, so the next append or appendTail copies the original match
                // unchanged.
                if (cut != null) {
                    // '$' and '\' in the replacement are inserted as literal text.
                    m.appendReplacement(result, Matcher.quoteReplacement(cut));
                }
            }

            m.appendTail(result);

            text = result.toString();
        }

        return text;
    }

    public static String replaceTagsFromText(String value, List<Tags> tags) {
        String text = value;

        for (Tags tag : tags) {
            StringBuffer result = new StringBuffer();

            Matcher m = Pattern.compile(tag.getLeft() + "(.*?)" + tag.getRight(), Pattern.DOTALL).matcher(text);

            while (m.find()) {
                String cut = m.group(1);

                cut = tag.getReplaceInterface().replaceText(cut);

                if (cut != null) {
                    m.appendReplacement(result, Matcher.quoteReplacement(cut));
                }
            }

            m.appendTail(result);

            text = result.toString();
        }

        return text;
    }

    public static String validateFolderPath(String path) {
        if (path.contains("//")) {
            // A single pass: "a///b" becomes "a//b".
            return path.replace("//", "/");
        }
        return path;
    }

    public static String fixPath(String path) {
        if (path == null || path.isEmpty()) return path;

        // Leading slashes are stripped afterwards, so "//a" becomes "a".
        path = path.replace("//", "/");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public static String addPaddingZerosToNumber(float number, int addSize) {
        String format = "%0" + addSize + "f";
        // A non-positive size skips formatting. With 10, 3.5 becomes "003.500000", because %f
        // prints six decimals and the width counts them.
        if (addSize <= 0) {
            return "" + number;
        }
        return format.format(format, number);
    }

    public static String addPaddingZerosToNumber(int number, int addSize) {
        String format = "%0" + addSize + "d";
        // 7 with size 3 gives "007". The width includes a minus sign.
        if (addSize <= 0) {
            return "" + number;
        }
        return format.format(format, number);
    }

    public static String setMinimalLengthCentered(String text, String toAdd, int minimalSize) {
        String result = text;

        if (result.length() < minimalSize) {
            int remain = minimalSize - result.length();
            // Example: "ab", "-", 6 gives remain 4 and count 2, so re is "--" and the result is
            // "--ab--". re grows in whole copies of toAdd, so a multi-character toAdd can exceed
            // count, and re is never shorter than toAdd.
            int count = remain / 2;

            String re = toAdd;

            while (re.length() < count) {
                re += toAdd;
            }

            result = re + result + re;
        }

        return result;
    }

    public static String setMinimalLength(String text, String toAdd, int minimalSize) {
        String result = text;

        if (result.length() < minimalSize) {
            int remain = minimalSize - result.length();

            String re = toAdd;

            // "ab", "-", 5 gives remain 3 and the result "ab---".
            while (re.length() < remain) {
                re += toAdd;
            }

            result = result + re;
        }

        return result;
    }

    public static String setMaxLength(String text, int maxSize) {
        String result = text;

        // maxSize must be at least 3, or substring throws. "abcdefgh" with 6 gives "abc...".
        if (result.length() > maxSize - 3) {
            int remain = (maxSize - 3);

            String re = "...";

            result = result.substring(0, remain) + re;
        }

        return result;
    }

    public static boolean startsWithIgnoreCase(String text, String argument) {
        // Both strings are lower-cased with the default locale. A null value throws.
        String text1 = text.toLowerCase();
        String text2 = argument.toLowerCase();
        if (text1.startsWith(text2)) {
            return true;
        }
        return false;
    }

    public static boolean endsWithIgnoreCase(String text, String argument) {
        String text1 = text.toLowerCase();
        String text2 = argument.toLowerCase();
        if (text1.endsWith(text2)) {
            return true;
        }
        return false;
    }
}
