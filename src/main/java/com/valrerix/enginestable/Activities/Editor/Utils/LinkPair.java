package com.valrerix.enginestable.Activities.Editor.Utils;

/**
 * A link inside a text: the text shown, its colour, what runs on a tap, and an extra text (the
 * full URL behind a shortened label).
 */
public class LinkPair {

    private final String text;
    private final int color;
    private final ClickListener clickListener;
    private final String extraText;

    public LinkPair(String text, int color, ClickListener clickListener, String extraText) {
        this.text = text;
        this.color = color;
        this.clickListener = clickListener;
        this.extraText = extraText;
    }

    public LinkPair(String text, int color, ClickListener clickListener) {
        this(text, color, clickListener, text);
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public String getExtraText() {
        return extraText;
    }
}
