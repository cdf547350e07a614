/*
 * Supplies the joystick handle texture from a SUITheme and is registered in ThemeGetterController
 * under NAME.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Theme.Getters;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.SUIImageThemeGetter;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.SUITheme;

public class SUIJoystickHandleGetter extends SUIImageThemeGetter {
    /**
     * Lookup key compared with equals in ThemeGetterController.inflate.
     */
    public static final OHString NAME = new OHString("JoystickHandle");

    @Override
    public FileTexture get(SUITheme theme) {
        return theme.getJoystickHandle();
    }

    @Override
    public OHString getName() {
        return NAME;
    }
}
