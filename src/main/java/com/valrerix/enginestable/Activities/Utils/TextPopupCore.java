/*
 * Holds a red text and a body text as shared static fields. show() sets both, and each getter
 * replaces null with an empty string before returning.
 */
package com.valrerix.enginestable.Activities.Utils;

public class TextPopupCore
{
    public static String redText, text;

    public static void show(String redText, String text)
    {
        TextPopupCore.redText = redText;
        TextPopupCore.text = text;
    }

    public static String getRedText()
    {
        if (redText == null)
        {
            redText = "";
        }

        return redText;
    }

    public static String getText()
    {
        if (text == null)
        {
            text = "";
        }

        return text;
    }

}
