/*
 * Registry that maps OHString names to shared theme getter instances. The array is built once in
 * the static initializer, and inflate searches it in order by name. Unknown names fall back to a
 * new base getter, so a caller never gets null from inflate.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Theme;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.Getters.SUICircularProgressBarHandleGetter;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.Getters.SUIDrivingWheelGetter;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.Getters.SUIJoystickBackgroundGetter;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.Getters.SUIJoystickHandleGetter;

public class ThemeGetterController {
    public static final OHString DEFAULT_NAME = new OHString("Default");

    /**
     * One shared instance per getter class, with the base getter first under DEFAULT_NAME.
     */
    public static final SUIImageThemeGetter[] getters;

    static {
        getters = new SUIImageThemeGetter[]{
                new SUIImageThemeGetter(),
                new SUIJoystickBackgroundGetter(),
                new SUIJoystickHandleGetter(),
                new SUIDrivingWheelGetter(),
                new SUICircularProgressBarHandleGetter()
        };
    }

    /**
     * Linear search with equals, and the first match wins. For example, "JoystickHandle" returns
     * the third entry, while an unlisted name returns a fresh base getter instead of the shared
     * one.
     */
    public static SUIImageThemeGetter inflate(OHString name) {
        for (int i = 0; i < getters.length; i++) {
            SUIImageThemeGetter getter = getters[i];

            if (getter.getName().equals(name)) {
                return getter;
            }
        }

        return new SUIImageThemeGetter();
    }
}
