package com.valrerix.enginestable.Utils.MultiLingualString;

import com.valrerix.enginestable.Core.Components.Application.Application;

/**
 * A text in English and Portuguese. toString gives the Portuguese one when the device language is
 * Portuguese and it is not empty, otherwise the English one.
 */
public class MLString {

    public String en;
    public String pt;

    public MLString(String en, String pt) {
        this.en = en;
        this.pt = pt;
    }

    public static boolean isPortuguese() {
        return "pt".equalsIgnoreCase(Application.localeLGSTR);
    }

    @Override
    public String toString() {
        if (isPortuguese() && pt != null && !pt.isEmpty()) {
            return pt;
        }
        return en != null ? en : (pt != null ? pt : "");
    }
}
