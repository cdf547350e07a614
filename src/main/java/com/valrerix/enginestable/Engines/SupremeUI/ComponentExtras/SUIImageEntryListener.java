/*
 * Supplies the theme's fallback image shown when an image entry lacks a texture.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;

public interface SUIImageEntryListener {
    FileTexture getDefaultThemeImage();
}
