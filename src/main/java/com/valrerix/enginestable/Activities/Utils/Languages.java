/*
 * Maps the default locale's language code to a supported language: any "pt" locale gives PT_BR,
 * anything else EN.
 */
package com.valrerix.enginestable.Activities.Utils;

import java.util.Locale;

public class Languages
{

    public enum Language
    {
        PT_BR,
        EN
    }

    public static Language getLanguage()
    {
        if (Locale.getDefault().getLanguage().equals("pt"))
        {
            return Language.PT_BR;
        }
        else
        {
            return Language.EN;
        }
    }

}
