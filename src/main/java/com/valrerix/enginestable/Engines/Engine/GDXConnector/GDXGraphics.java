/*
 * Adapts the engine to libGDX's Graphics interface so libGDX code can run against it. GL handles
 * come straight from the Gdx statics, screen size comes from the engine's Screen, and all timing
 * comes from Time's unscaled delta. Most other queries (back buffer, insets, density, monitors,
 * display modes, cursors) return fixed values such as 0, false, null or empty arrays. Their
 * setters do nothing. No state is held, so calls can come in any order.
 */
package com.valrerix.enginestable.Engines.Engine.GDXConnector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Time;

public class GDXGraphics implements Graphics {


    /**
     * Reports the AndroidGL type whatever platform actually runs, so libGDX code that branches on
     * this type takes its Android path.
     */
    @Override
    public GraphicsType getType() {
        return GraphicsType.AndroidGL;
    }

    @Override
    public GL20 getGL20() {
        return Gdx.gl20;
    }

    @Override
    public GL30 getGL30() {
        return Gdx.gl30;
    }

    /**
     * Answers false whatever getGL30 returns, so callers that check availability first stay on
     * GL20.
     */
    @Override
    public boolean isGL30Available() {
        return false;
    }

    @Override
    public void setGL20(GL20 gl20) {

    }

    @Override
    public void setGL30(GL30 gl30) {

    }

    /**
     * Back buffer size and scale are all reported as 0, so callers that divide by them must guard
     * against zero.
     */
    @Override
    public float getBackBufferScale() {
        return 0;
    }

    @Override
    public int getBackBufferHeight() {
        return 0;
    }

    @Override
    public int getBackBufferWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return Screen.getHeight();
    }

    @Override
    public int getWidth() {
        return Screen.getWidth();
    }

    /**
     * Always reports fullscreen, and no setter here changes that.
     */
    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public int getSafeInsetBottom() {
        return 0;
    }

    @Override
    public int getSafeInsetLeft() {
        return 0;
    }

    @Override
    public int getSafeInsetRight() {
        return 0;
    }

    @Override
    public int getSafeInsetTop() {
        return 0;
    }

    /**
     * Both delta getters return the unscaled delta, so libGDX code sees real frame time even when
     * the engine slows or speeds up game time.
     */
    @Override
    public float getDeltaTime() {
        return Time.getUnscaledDeltaTime();
    }

    @Override
    public float getRawDeltaTime() {
        return Time.getUnscaledDeltaTime();
    }

    /**
     * Derived from one frame's delta rather than averaged; a delta of 0.016 gives 62.5, truncated
     * to 62, and a zero delta gives Infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    @Override
    public int getFramesPerSecond() {
        return (int) (1f / Time.getUnscaledDeltaTime());
    }

    @Override
    public GLVersion getGLVersion() {
        return null;
    }

    @Override
    public float getPpiX() {
        return 0;
    }

    @Override
    public float getPpiY() {
        return 0;
    }

    @Override
    public float getPpcX() {
        return 0;
    }

    @Override
    public float getPpcY() {
        return 0;
    }

    @Override
    public float getDensity() {
        return 0;
    }

    @Override
    public boolean supportsDisplayModeChange() {
        return false;
    }

    @Override
    public Monitor getPrimaryMonitor() {
        return null;
    }

    @Override
    public Monitor getMonitor() {
        return null;
    }

    /**
     * Monitor and display-mode lists are fresh empty arrays, so loops over them simply run zero
     * times, while the single-monitor and single-mode getters return null.
     */
    @Override
    public Monitor[] getMonitors() {
        return new Monitor[0];
    }

    @Override
    public DisplayMode[] getDisplayModes() {
        return new DisplayMode[0];
    }

    @Override
    public DisplayMode[] getDisplayModes(Monitor monitor) {
        return new DisplayMode[0];
    }

    @Override
    public DisplayMode getDisplayMode() {
        return null;
    }

    @Override
    public DisplayMode getDisplayMode(Monitor monitor) {
        return null;
    }

    @Override
    public boolean setFullscreenMode(DisplayMode displayMode) {
        return false;
    }

    @Override
    public boolean setWindowedMode(int width, int height) {
        return false;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setUndecorated(boolean undecorated) {

    }

    @Override
    public void setResizable(boolean resizable) {

    }

    @Override
    public void setVSync(boolean vsync) {

    }

    @Override
    public BufferFormat getBufferFormat() {
        return null;
    }

    @Override
    public boolean supportsExtension(String extension) {
        return false;
    }

    @Override
    public void setContinuousRendering(boolean isContinuous) {

    }

    /**
     * Reports continuous rendering although setContinuousRendering and requestRendering change
     * nothing.
     */
    @Override
    public boolean isContinuousRendering() {
        return true;
    }

    @Override
    public void requestRendering() {

    }

    @Override
    public void setForegroundFPS(int fps) {

    }

    /**
     * The frame id stays 0, so it cannot tell frames apart.
     */
    @Override
    public long getFrameId() {
        return 0;
    }

    @Override
    public Cursor newCursor(Pixmap pixmap, int xHotspot, int yHotspot) {
        return null;
    }

    @Override
    public void setCursor(Cursor cursor) {

    }

    @Override
    public void setSystemCursor(Cursor.SystemCursor systemCursor) {

    }
}
