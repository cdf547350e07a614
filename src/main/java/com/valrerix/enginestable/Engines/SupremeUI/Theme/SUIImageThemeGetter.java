/*
 * Base theme getter that returns the theme's general sprite under the default name; inflate hands
 * it out as the fallback.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Theme;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class SUIImageThemeGetter {
    public FileTexture get(SUITheme theme) {
        return theme.getSprite();
    }

    public OHString getName() {
        return ThemeGetterController.DEFAULT_NAME;
    }
}
