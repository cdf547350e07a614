package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java;

import static org.junit.Assert.assertEquals;

import android.text.TextPaint;

import com.blacksquircle.ui.language.base.model.ColorScheme;
import com.blacksquircle.ui.language.base.span.SyntaxHighlightSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java editor's highlighting: each token gets its colour once, and words inside comments and
 * strings keep the comment or string colour.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaStylerTest {

    @Test
    public void keywordsInCommentsAndStringsAreNotColouredAgain() {
        // Colours 1..26 in ColorScheme order: number 12, operator 13, keyword 14, type 15,
        // method 19, string 20, comment 21.
        ColorScheme scheme = new ColorScheme(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26);
        String source = "// if class\npublic void start(){ String s = \"new\"; int n = 2; }";
        List<SyntaxHighlightSpan> spans = new JavaLanguage(null).getStyler().execute(source, scheme);

        List<String> found = new ArrayList<>();
        for (SyntaxHighlightSpan span : spans) {
            TextPaint paint = new TextPaint();
            span.updateDrawState(paint);
            found.add(source.substring(span.getStart(), span.getEnd()) + ":" + paint.getColor());
        }
        assertEquals("[// if class:21, public:14, void:14, start:19, String:15, =:13, \"new\":20, int:14, =:13, 2:12]", found.toString());
    }
}
