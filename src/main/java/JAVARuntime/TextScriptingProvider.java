package JAVARuntime;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Completion of a script-defined language. The editor reports each line it (re)reads and each line
 * it drops; by default every word of the text becomes a suggestion. Override getAll to add the
 * language's own keywords or members.
 */
@ClassCategory(cat = {"Scripting"})
public class TextScriptingProvider {
    private final Map<Integer, String[]> lines = new HashMap<>();

    public TextScriptingProvider() {
    }

    public List<TextScriptingSuggestion> getAll() {
        List<TextScriptingSuggestion> all = new LinkedList<>();
        List<String> seen = new LinkedList<>();
        synchronized (lines) {
            for (String[] words : lines.values()) {
                for (String word : words) {
                    if (word.length() < 2 || seen.contains(word)) continue;
                    seen.add(word);
                    all.add(new TextScriptingSuggestion(word));
                }
            }
        }
        return all;
    }

    @MethodArgs(args = {"lineIndex", "lineText"})
    public void processLine(int lineIndex, String lineText) {
        synchronized (lines) {
            lines.put(lineIndex, lineText == null ? new String[0] : lineText.split("[^A-Za-z0-9_]+"));
        }
    }

    @MethodArgs(args = {"lineIndex"})
    public void deleteLine(int lineIndex) {
        synchronized (lines) {
            lines.remove(lineIndex);
        }
    }

    public void clearLines() {
        synchronized (lines) {
            lines.clear();
        }
    }
}
