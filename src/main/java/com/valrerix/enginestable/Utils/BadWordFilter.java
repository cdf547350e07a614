/*
 * Censors text by finding listed Portuguese and English words in a lowercase, letters-only copy of
 * it, so digit or symbol swaps and separators do not hide them, then replacing each matching
 * original span with a random positive word. load fills static lookup maps from BadWords once;
 * getCensoredText maps hits in the copy back to original positions before rewriting.
 */
package com.valrerix.enginestable.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class BadWordFilter {
    private static Map<String, String[]> PT_BW = new HashMap<>();
    private static Map<String, String[]> EN_BW = new HashMap<>();
    private static int largestWordLength = 0;
    private static boolean loaded = false;

    public static String getCensoredText(String text) {
        if (text == null || text.isEmpty()) return "";

        load();

        // Maps each symbol isAllowed accepts to its letter and drops all else, so revised lines up
        // one-to-one with links.
        String revised = text.replaceAll("1", "i");
        revised = revised.replaceAll("!", "i");
        revised = revised.replaceAll("3", "e");
        revised = revised.replaceAll("4", "a");
        revised = revised.replaceAll("@", "a");
        revised = revised.replaceAll("5", "s");
        revised = revised.replaceAll("7", "t");
        revised = revised.replaceAll("0", "o");
        revised = revised.replaceAll("9", "g");
        revised = revised.toLowerCase(Locale.ROOT);
        revised = revised.replaceAll("[^a-zA-Z]", "");

        List<LetterLink> links = new ArrayList<>();
        // Keeps the original position of each surviving character; for "a Sh1t", revised is
        // "ashit" and the positions are 0, 2, 3, 4, 5.
        for (int i = 0; i < text.length(); i++) {
            char testingChar = text.charAt(i);
            if (isAllowed(testingChar)) {
                LetterLink link = new LetterLink(i, text.charAt(i));
                links.add(link);
            }
        }

        List<Pair> toBeReplacedPT = new LinkedList<>();
        List<Pair> toBeReplacedEN = new LinkedList<>();

        int index = 0;
        while (index < revised.length()) {
            int wordLength = 1;

            // Tries lengths below largestWordLength that stay inside revised; at index 1, length 4
            // gives "shit", which maps to positions 2 to 5 and the original "Sh1t".
            while ((wordLength < (revised.length() + 1 - index)) && (wordLength < largestWordLength)) {
                int end = index + wordLength;
                String substring = revised.substring(index, end);

                int testStart = links.get(index).index;
                int testEnd = links.get(end - 1).index;

                if (PT_BW.containsKey(substring)) {
                    String originalText = text.substring(testStart, testEnd + 1);
                    toBeReplacedPT.add(new Pair(testStart, testEnd, originalText));
                }

                if (EN_BW.containsKey(substring)) {
                    String originalText = text.substring(testStart, testEnd + 1);
                    toBeReplacedEN.add(new Pair(testStart, testEnd, originalText));
                }

                wordLength++;
            }
            index++;
        }

        // The matched text is taken literally, it may contain regex characters
        for (Pair pair : toBeReplacedPT) {
            // Every occurrence of the text is rewritten, and the English pass runs on the result,
            // so text already replaced by the Portuguese pass is no longer found.
            text = text.replaceAll(Pattern.quote(pair.text), BadWords.pickRandomPTGW());
        }

        for (Pair pair : toBeReplacedEN) {
            text = text.replaceAll(Pattern.quote(pair.text), BadWords.pickRandomENGW());
        }

        return text;
    }

    public static void load() {
        // Sets the flag first so later calls return at once; the map values are unused
        // placeholders.
        if (loaded) return;
        loaded = true;

        for (String m : BadWords.PT_BW) {
            PT_BW.put(m, new String[]{""});
            if (m.length() > largestWordLength) largestWordLength = m.length() + 1;
        }
        for (String m : BadWords.EN_BW) {
            EN_BW.put(m, new String[]{""});
            if (m.length() > largestWordLength) largestWordLength = m.length() + 1;
        }
    }

    public static boolean isAllowed(char c) {
        // Only the letters the scan keeps (a-z, A-Z), so each kept character pairs with one letter.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) return true;
        // These are exactly the symbols getCensoredText turns into letters.
        if (String.valueOf(c).equals("1")) return true;
        if (String.valueOf(c).equals("!")) return true;
        if (String.valueOf(c).equals("3")) return true;
        if (String.valueOf(c).equals("4")) return true;
        if (String.valueOf(c).equals("@")) return true;
        if (String.valueOf(c).equals("5")) return true;
        if (String.valueOf(c).equals("7")) return true;
        if (String.valueOf(c).equals("0")) return true;
        if (String.valueOf(c).equals("9")) return true;
        return false;
    }
}
