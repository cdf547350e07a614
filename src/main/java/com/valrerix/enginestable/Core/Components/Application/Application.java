/*
 * Holds the device's default language code, read once at class initialization, both as text and as
 * a Locale.
 */
package com.valrerix.enginestable.Core.Components.Application;

import java.util.Locale;

public class Application {

    public static String localeLGSTR = Locale.getDefault().getLanguage();
    public static Locale localeLG = Locale.forLanguageTag(Locale.getDefault().getLanguage());

}
