/*
 * Adapts a script-supplied TextScriptingStyler to the editor's LanguageStyler. execute gives the
 * script the source text and the theme from the StylerListener inside JavaJar.execute, then turns
 * each returned TextScriptingSyntaxHighlightSpan into a SyntaxHighlightSpan with the same start
 * and end. The ColorScheme argument is not passed on; the script styles against the listener's
 * theme.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Custom;

import JAVARuntime.TextScriptingStyleSpan;
import JAVARuntime.TextScriptingStyler;
import JAVARuntime.TextScriptingSyntaxHighlightSpan;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.Interface;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaJar;

import java.util.LinkedList;
import java.util.List;

import com.blacksquircle.ui.language.base.model.ColorScheme;
import com.blacksquircle.ui.language.base.span.SyntaxHighlightSpan;
import com.blacksquircle.ui.language.base.styler.LanguageStyler;

public class CustomStyler implements LanguageStyler {
    public TextScriptingStyler textScriptingStyler = null;

    /**
     * Read on every execute call, so a theme change takes effect on the next styling pass. It must
     * be non-null whenever textScriptingStyler is set, because run calls getTheme without a check.
     */
    private StylerListener listener;

    public CustomStyler(TextScriptingStyler textScriptingStyler, StylerListener listener) {
        this.textScriptingStyler = textScriptingStyler;
        this.listener = listener;
    }

    @Override
    public List<SyntaxHighlightSpan> execute(final String source, ColorScheme ideTheme) {
        final List<SyntaxHighlightSpan> spans = new LinkedList<>();
        if (textScriptingStyler != null) {
            // The script fills scriptSpans inside JavaJar.execute. Converted spans go into the outer
            // list, which is returned with whatever it holds after that call.
            JavaJar.execute(new Interface() {
                @Override
                public void run() {
                    final List<TextScriptingSyntaxHighlightSpan> scriptSpans = new LinkedList<>();
                    // The script reports spans by adding them to scriptSpans.
                    textScriptingStyler.execute(source, listener.getTheme(), scriptSpans);
                    //Convert this thing

                    for (int i = 0; i < scriptSpans.size(); i++) {
                        TextScriptingSyntaxHighlightSpan span = scriptSpans.get(i);
                        // Null entries are skipped; for example, a list of span, null, span yields
                        // two converted spans.
                        if (span != null) {
                            TextScriptingStyleSpan style = span.getSpan();
                            // start and end are copied unchanged, so the offsets are whatever the
                            // script computed against source.
                            SyntaxHighlightSpan converted = new SyntaxHighlightSpan(style.convertInternal(), span.start, span.end);
                            spans.add(converted);

                        }
                    }

                }
            });
        }

        return spans;
    }

}
