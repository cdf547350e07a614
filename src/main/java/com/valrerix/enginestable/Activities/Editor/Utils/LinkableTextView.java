/*
 * Turns every occurrence of each LinkPair label in a TextView's current text into a ClickableSpan
 * with the pair's colour and no underline. A tap on a span calls the pair's ClickListener with the
 * pair. The spans are then set back on the view along with LinkMovementMethod, which delivers the
 * taps.
 */
package com.valrerix.enginestable.Activities.Editor.Utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Makes the labels of LinkPairs found in a TextView's text tappable: each occurrence gets the
 * pair's colour and runs its ClickListener.
 */
public class LinkableTextView {

    public void makeLinks(TextView textView, List<LinkPair> links, Context context) {
        // With a null view or no links, the text and movement method are left untouched.
        if (textView == null || links == null || links.isEmpty()) return;
        CharSequence current = textView.getText();
        // An existing Spannable is reused so its spans stay; any other text is copied into a new
        // SpannableString.
        Spannable spannable = current instanceof Spannable ? (Spannable) current : new SpannableString(current);
        String text = current.toString();

        for (final LinkPair link : links) {
            // Empty labels are skipped: indexOf("") would match the same position forever.
            if (link.getText() == null || link.getText().isEmpty()) continue;
            int start = text.indexOf(link.getText());
            while (start >= 0) {
                int end = start + link.getText().length();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.getClickListener() != null) link.getClickListener().onClick(link);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(link.getColor());
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes at the end of the last match, so matches never overlap; "aa"
                // in "aaa" is linked only at index 0.
                start = text.indexOf(link.getText(), end);
            }
        }

        // Without LinkMovementMethod, the TextView never sends taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
