/*
 * Holds the set of textures that make up the UI theme. Every field starts null and is filled only
 * by onSurfaceCreated, which loads each texture from a fixed engine asset path through
 * TextureManager.tryLoadTexture. The getters return whatever is stored at the moment of the call,
 * so any read before onSurfaceCreated yields null. The SUIImageThemeGetter classes pick individual
 * textures through these getters.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Theme;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;

public class SUITheme {
    private FileTexture sprite;
    private FileTexture panel;
    private FileTexture checkBoxOn;
    private FileTexture checkBoxOff;
    private FileTexture buttonNormal;
    private FileTexture buttonPressed;
    private FileTexture joystickHandle;
    private FileTexture joystickBackground;
    private FileTexture drivingWheel;
    private FileTexture circularPBHandle;

    /**
     * Textures are not loaded here; loading waits for onSurfaceCreated.
     */
    public SUITheme(){
        sprite = null;
        panel = null;
        checkBoxOn = null;
        checkBoxOff = null;
        buttonNormal = null;
        buttonPressed = null;
        joystickHandle = null;
        joystickBackground = null;
        drivingWheel = null;
        circularPBHandle = null;
    }

    /**
     * Reassigns every field on each call, so running it again after the surface is recreated
     * replaces all ten texture references.
     */
    public void onSurfaceCreated(){
        sprite = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/sprite.png");
        panel = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/panel.png");
        checkBoxOn = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/checkboxOn.png");
        checkBoxOff = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/checkboxOff.png");
        buttonNormal = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/buttonNormal.png");
        buttonPressed = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/buttonPressed.png");

        //joystick
        joystickHandle = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/joystick_handle.png");
        joystickBackground = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/joystick_background.png");

        //driving wheel
        drivingWheel = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/driving_wheel.png");

        //circular progress bar
        circularPBHandle = TextureManager.tryLoadTexture("@@ASSET@@/Engine/SUI/theme/circular_progress_bar_handle.png");
    }

    /**
     * The texture the base SUIImageThemeGetter returns for the default name.
     */
    public FileTexture getSprite() {
        return sprite;
    }

    public FileTexture getPanel() {
        return panel;
    }

    public FileTexture getCheckBoxOn() {
        return checkBoxOn;
    }

    public FileTexture getCheckBoxOff() {
        return checkBoxOff;
    }

    public FileTexture getButtonNormal() {
        return buttonNormal;
    }

    public FileTexture getButtonPressed() {
        return buttonPressed;
    }

    public FileTexture getJoystickHandle() {
        return joystickHandle;
    }

    public FileTexture getJoystickBackground() {
        return joystickBackground;
    }

    public FileTexture getDrivingWheel() {
        return drivingWheel;
    }

    public FileTexture getCircularPBHandle() {
        return circularPBHandle;
    }
}
