/*
 * Supplies the circular progress bar handle texture from a SUITheme and is registered in
 * ThemeGetterController under NAME.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Theme.Getters;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.SUIImageThemeGetter;
import com.valrerix.enginestable.Engines.SupremeUI.Theme.SUITheme;

public class SUICircularProgressBarHandleGetter extends SUIImageThemeGetter {
    /**
     * inflate matches this key with equals, so stored names must use this full class-style text.
     */
    public static final OHString NAME = new OHString("SUICircularProgressBarHandleGetter");

    @Override
    public FileTexture get(SUITheme theme) {
        return theme.getCircularPBHandle();
    }

    @Override
    public OHString getName() {
        return NAME;
    }
}
