/*
 * Connects the text view from TextInterface to JavaLanguage. The styler paints syntax spans, the
 * provider gathers words for the completion dropdown, and compiler errors become background marks
 * on whole lines. Edits are debounced through a main-looper Handler, so refreshLanguage runs 300
 * ms after the last change. loadFile resets state, reads the script through the class exporter and
 * looks up the compiler's JavaMetaInfo by file name. saveScript writes the text back and starts a
 * recompile; the listener installed in getJMI then updates errorLines and posts a repaint through
 * Main.runOnUIThread. Every access to errorLines holds its lock.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.LanguageConnector;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.TextInterface;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.JCompiler.CompilerOutput;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.JavaMetaListener;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import com.blacksquircle.ui.language.base.model.ColorScheme;
import com.blacksquircle.ui.language.base.model.Suggestion;
import com.blacksquircle.ui.language.base.span.SyntaxHighlightSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Editor of .java scripts: the text editor with JavaLanguage's highlighting and completion (the
 * editor view is a MultiAutoCompleteTextView fed with the provider's suggestions), lines with
 * compile errors marked, and save writing the file and recompiling the class.
 */
public class JavaEditor extends TextInterface implements LanguageConnector {

    /**
     * This is the debounce delay in milliseconds. Each change cancels the pending refresh and
     * schedules a new one, so steady typing restyles only after a pause this long.
     */
    private static final long REFRESH_DELAY = 300;
    /**
     * The colour is ARGB with alpha 0x55, so the red background is partly transparent over the
     * text.
     */
    private static final int ERROR_LINE_COLOR = 0x55FF3030;

    private final JavaLanguage language = new JavaLanguage(this);
    /**
     * Passed to the styler on every refresh to colour each syntax span.
     */
    private final ColorScheme colorScheme = new ColorScheme(
            Color.parseColor("#EEEEEE"), Color.parseColor("#2B2B2B"), Color.parseColor("#313335"),
            Color.parseColor("#555555"), Color.parseColor("#A4A3A3"), Color.parseColor("#616366"),
            Color.parseColor("#323232"), Color.parseColor("#214283"), Color.parseColor("#987DAC"),
            Color.parseColor("#33654B"), Color.parseColor("#33654B"), Color.parseColor("#6897BB"),
            Color.parseColor("#E8E2B7"), Color.parseColor("#CC7832"), Color.parseColor("#4EC9B0"),
            Color.parseColor("#CC7832"), Color.parseColor("#BBB529"), Color.parseColor("#9876AA"),
            Color.parseColor("#FFC66D"), Color.parseColor("#6A8759"), Color.parseColor("#808080"),
            Color.parseColor("#E8BF6A"), Color.parseColor("#E8BF6A"), Color.parseColor("#BABABA"),
            Color.parseColor("#6A8759"), Color.parseColor("#6897BB"));

    /**
     * Compiler line numbers, counting from 1, that get an error background. The TreeSet ignores
     * duplicate adds, and every read or write locks on the set itself.
     */
    private final Set<Integer> errorLines = new TreeSet<>();
    /**
     * Bound to the main looper, so the debounced refresh runs on the UI thread that owns the text
     * view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refreshLanguage();
        }
    };

    /**
     * Path of the open script. Null means no script is open, which hasScript and saveScript both
     * check.
     */
    private String loadedFile;
    /**
     * The script name taken from its path; getJMI uses it to find the class in the compiler.
     */
    private String className;
    /**
     * Cached by getJMI. unload clears it, together with the listener getJMI put on it.
     */
    private JavaMetaInfo javaMetaInfo;
    private ArrayAdapter<String> suggestionsAdapter;

    @Override
    protected void createView(LayoutInflater inflater) {
        super.createView(inflater);
        // Completion is wired only when the view is a MultiAutoCompleteTextView. Otherwise
        // highlighting and error marks still work, and suggestionsAdapter stays null.
        if (editText instanceof MultiAutoCompleteTextView) {
            MultiAutoCompleteTextView completion = (MultiAutoCompleteTextView) editText;
            suggestionsAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
            completion.setAdapter(suggestionsAdapter);
            // The dropdown opens once two characters are typed after the token start that
            // JavaTokenizer finds.
            completion.setThreshold(2);
            completion.setTokenizer(new JavaTokenizer());
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending run before posting keeps one refresh queued. Five
                // keystrokes 100 ms apart give a single refresh 300 ms after the fifth.
                handler.removeCallbacks(refresh);
                handler.postDelayed(refresh, REFRESH_DELAY);
            }
        });
        // Styles the text at once instead of waiting for the first edit.
        refreshLanguage();
    }

    /**
     * Styles the text again, feeds every line to the provider, updates the completion list and
     * marks the error lines.
     */
    public void refreshLanguage() {
        if (editText == null) return;
        Editable editable = editText.getText();
        String source = editable.toString();

        // Old highlight spans are dropped first, so each refresh does not stack new spans over
        // stale ones.
        for (SyntaxHighlightSpan old : editable.getSpans(0, editable.length(), SyntaxHighlightSpan.class)) {
            editable.removeSpan(old);
        }
        for (SyntaxHighlightSpan span : language.getStyler().execute(source, colorScheme)) {
            // Spans that are empty or fall outside the current text are skipped, because setSpan
            // throws for positions outside the text.
            if (span.getStart() >= 0 && span.getEnd() <= editable.length() && span.getStart() < span.getEnd()) {
                editable.setSpan(span, span.getStart(), span.getEnd(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The provider's word table is rebuilt from scratch, so words from removed lines
        // disappear.
        language.getProvider().clearLines();
        // The limit -1 keeps trailing empty strings. So "a\n" gives two lines, and the indexes
        // match the editor's lines, including a last empty one.
        String[] lines = source.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            language.getProvider().processLine(i, lines[i]);
        }

        if (suggestionsAdapter != null) {
            List<String> words = new ArrayList<>();
            for (Suggestion suggestion : language.getProvider().getAll()) {
                words.add(suggestion.getText());
            }
            // Clear followed by addAll replaces the dropdown contents with the provider's current
            // set.
            suggestionsAdapter.clear();
            suggestionsAdapter.addAll(words);
        }
        markErrors(editable, lines);
    }

    private void markErrors(Editable editable, String[] lines) {
        // Earlier marks are removed so that lines no longer in errorLines lose their colour.
        for (BackgroundColorSpan old : editable.getSpans(0, editable.length(), BackgroundColorSpan.class)) {
            editable.removeSpan(old);
        }
        synchronized (errorLines) {
            int offset = 0;
            for (int i = 0; i < lines.length; i++) {
                // Compiler lines count from 1.
                if (errorLines.contains(i + 1) && lines[i].length() > 0) {
                    // Only the line's own characters are painted, not its newline; empty lines are
                    // skipped by the length check above.
                    editable.setSpan(new BackgroundColorSpan(ERROR_LINE_COLOR), offset, offset + lines[i].length(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The +1 counts the newline that split removed. With lines "ab" and "c", the
                // second line starts at offset 3.
                offset += lines[i].length() + 1;
            }
        }
    }

    @Override
    public void openScript(PFile file, Context context) {
        super.openScript(file, context);
        loadFile(file.getPath());
    }

    @Override
    public void replaceScript(PFile file, Context context) {
        super.replaceScript(file, context);
        // The current script is saved before the new one loads. loadedFile still holds the old
        // path here, so the text is written to the old file.
        saveScript(context);
        loadFile(file.getPath());
    }

    public void loadFile(String file) {
        init();
        // unload drops the old class link and error marks before the new path is set, so the next
        // getJMI looks up the new class.
        unload();
        loadedFile = file;
        className = StringUtils.getFileName(file, true);
        String code = Core.classExporter.loadJson(file, context);
        // Tabs become single spaces, and a null result opens an empty editor.
        setText(code == null ? "" : code.replace('\t', ' '));
        JavaMetaInfo jmi = getJMI();
        // Errors from a compile that ended before the file was opened are shown at once. Later
        // compiles report through the listener that getJMI installs.
        if (jmi != null && jmi.compileErrors) {
            showCompilerErrors(jmi);
        }
    }

    /**
     * Writes the text to the file and recompiles the class; false when no script is open or the
     * file could not be written.
     */
    @Override
    public boolean saveScript(Context context) {
        super.saveScript(context);
        if (loadedFile == null) return false;
        boolean saved = Core.classExporter.exportJson(loadedFile, getText(), context);
        if (saved) {
            JavaMetaInfo jmi = getJMI();
            if (jmi != null) {
                // Old marks are cleared before recompiling, and the listener repaints when the
                // compile reports success or errors.
                removeAllErrors();
                Core.jCompiler.recompile(jmi);
            }
        }
        return saved;
    }

    @Override
    public boolean hasScript() {
        return loadedFile != null;
    }

    @Override
    public void onClose(Context context) {
        // Saving must come before unload, because unload clears loadedFile and saveScript would
        // then return false.
        if (hasScript()) saveScript(context);
        unload();
        super.onClose(context);
    }

    @Override
    public void unload() {
        super.unload();
        // Detaching the listener keeps a later compile of this class from marking lines in this
        // editor.
        if (javaMetaInfo != null) javaMetaInfo.javaMetaListener = null;
        javaMetaInfo = null;
        loadedFile = null;
        className = null;
        removeAllErrors();
    }

    @Override
    public boolean supportFile(PFile file) {
        return FormatDictionaries.formatMatch(file.getPath(), FormatDictionaries.JAVA);
    }

    private void showCompilerErrors(JavaMetaInfo jmi) {
        synchronized (errorLines) {
            errorLines.clear();
            for (CompilerOutput output : jmi.compilerOutputs) {
                errorLines.add(output.line);
            }
        }
        refreshOnUI();
    }

    /**
     * The compiler listener and showCompilerErrors use this so that the span changes run on the UI
     * thread.
     */
    private void refreshOnUI() {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                refreshLanguage();
            }
        });
    }

    @Override
    public void removeErrors(int line) {
        synchronized (errorLines) {
            // The line number is boxed and removed by value. The mark stays visible until the next
            // refreshLanguage.
            errorLines.remove(line);
        }
    }

    @Override
    public void removeAllErrors() {
        synchronized (errorLines) {
            errorLines.clear();
        }
    }

    @Override
    public void addError(int line) {
        synchronized (errorLines) {
            // This only records the line; the background appears on the next refreshLanguage.
            errorLines.add(line);
        }
    }

    public boolean hasError(int line) {
        synchronized (errorLines) {
            return errorLines.contains(line);
        }
    }

    /**
     * The compiler's record of the open class, looked up by file name and kept until unload; its
     * listener marks the error lines when a compile ends.
     */
    @Override
    public JavaMetaInfo getJMI() {
        // The lookup runs once per open script. If the compiler has no class by that name yet,
        // null is returned and the next call tries again.
        if (javaMetaInfo == null && className != null && Core.jCompiler != null) {
            final JavaMetaInfo jmi = Core.jCompiler.findClass(className);
            if (jmi == null) return null;
            // This replaces any listener already set on that record.
            jmi.javaMetaListener = new JavaMetaListener() {
                @Override
                public void onCompileFinish() {
                    // A successful compile clears every mark and repaints.
                    removeAllErrors();
                    refreshOnUI();
                }

                @Override
                public void onCompileErrors() {
                    showCompilerErrors(jmi);
                }
            };
            javaMetaInfo = jmi;
        }
        return javaMetaInfo;
    }

    /**
     * Completion words end at anything that cannot be in a Java name, so "transform.get" completes
     * "get".
     */
    private static class JavaTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        private static boolean isNameChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '$';
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks left over name characters. In "transform.get" with the cursor after "get", it
            // stops at the dot and returns the index of 'g'.
            int i = cursor;
            while (i > 0 && isNameChar(text.charAt(i - 1))) i--;
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // Walks right over the rest of the name, so a chosen suggestion replaces the whole
            // word under the cursor.
            int i = cursor;
            while (i < text.length() && isNameChar(text.charAt(i))) i++;
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The chosen word is inserted as is, with no separator added after it.
            return text;
        }
    }
}
