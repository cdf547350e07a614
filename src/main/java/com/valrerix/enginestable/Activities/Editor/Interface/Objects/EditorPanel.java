/*
 * Base class for editor panels, with empty hooks that subclasses override for attaching, binding
 * views, UI updates and engine updates. calculateGlobalRect must be called on the UI side. It
 * captures the on-screen pixel rect of panelContent and of fullPanelArea, and stores the content
 * rect as fractions of the screen. Every touch helper here tests against the rects from the last
 * such call, and each rect object doubles as its own lock. determineTouch also requires
 * setVisible(true) first. It then drops touches claimed by the ViewModeListener and, if asked,
 * touches over floating panels. Detaching and sending intents go through the editor's shared
 * panels controller.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Objects;

import JAVARuntime.GUIUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsControllerListener;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

// Ele serve para criar paineis no editor
public class EditorPanel {
    /**
     * getXPixels and the other pixel getters multiply these by the screen width or height, so they
     * act as screen fractions; for example, x = 0.25 on a 1080-wide screen gives 270.
     */
    public float x, y, w, h;
    public float ax, ay, aw, ah;
    public Context context;
    public Activity activity;
    public LayoutInflater layoutInflater;
    public PanelsControllerListener panelsControllerListener;
    public Editor3DScreen editor3DScreen;

    public FrameLayout screenArea;
    public LinearLayout panelContent;
    public View rootView, fullPanelArea;

    public String icon = null;
    public String tittle = "Panel";

    /**
     * Filled by calculateGlobalRect, and getGlobalRect hands out this same instance, so holders
     * see later updates.
     */
    private final PercentageRect globalPercentageRect = new PercentageRect();
    public final ColorINT backgroundColor = new ColorINT("#383838");
    public boolean drawBackground = true;
    /**
     * Starts false, so determineTouch returns null until the container calls setVisible(true).
     */
    private final AtomicBoolean isVisible = new AtomicBoolean(); // Indica se o painel está sendo mostrado pelo seu container

    private OnDetachListener onDetachListener;
    private ViewModeListener viewModeListener;
    /**
     * Lock for viewModeListener, so that a swap in setViewModeListener and the read in
     * determineTouch do not interleave.
     */
    private final Object blockViewModeListener = new Object();
    public final PanelRect panelRect = new PanelRect();
    /**
     * Pixel rects written only by calculateGlobalRect and used as their own locks; until the first
     * call they are all zeros at the origin.
     */
    private final Rect contentViewRect = new Rect(), fullViewRect = new Rect();

    /**
     * Wrapper created lazily by toJAVARuntime and reused on later calls.
     */
    JAVARuntime.EditorPanel run;

    public EditorPanel(String icon, String tittle) {
        this.icon = icon;
        this.tittle = tittle;
    }

    public EditorPanel() {

    }

    /**
     * Hook returning the panel's view; the base class returns null.
     */
    public View onAttach() {
        return null;
    }

    public void onBindView() {

    }

    public void onUnbindView() {

    }

    /**
     * The base class never calls these empty hooks itself; subclasses override the ones they need.
     */
    public void updateUI() {

    }

    // update do seu painel quando ele está minimizado
    public void minimizedUpdate() {

    }

    public void updateUIVisible() {

    }

    public void visibleOncePerSecond() {

    }

    // Usado para atualizar o Painel em segundo plano.
    // Qualquer alteração de layout pode causar o crash do seu painel
    public void engineUpdate(EngineUpdateData engineUpdateData) {

    }

    // Usado para atualizar o Painel em segundo plano enquanto ele está minimizado.
    // Qualquer alteração de layout pode causar o crash do seu painel
    public void minimizedEngineUpdate(EngineUpdateData engineUpdateData) {

    }

    // Calcula o retângulo em porcentagem, considerando o tamanho do panel content com base na tela
    // Esse método deve ser chamado fora da engine, não pode ser usado no engine update
    public void calculateGlobalRect() {

        // requestLayout only schedules a layout pass, so the rect read next reflects the geometry
        // as it stands now.
        synchronized (contentViewRect) {
            if (panelContent != null) {
                panelContent.requestLayout();
                panelContent.getGlobalVisibleRect(contentViewRect);
                // Converts pixels to screen fractions; for example, top 540 and height 960 on a
                // 1920-high screen give y = 0.28125 and h = 0.5.
                globalPercentageRect.setY(contentViewRect.top / (float) com.valrerix.enginestable.Engines.Engine.Screen.getHeight());
                globalPercentageRect.setH(contentViewRect.height() / (float) com.valrerix.enginestable.Engines.Engine.Screen.getHeight());
                globalPercentageRect.setX(contentViewRect.left / (float) com.valrerix.enginestable.Engines.Engine.Screen.getWidth());
                globalPercentageRect.setW(contentViewRect.width() / (float) com.valrerix.enginestable.Engines.Engine.Screen.getWidth());
            }
        }

        // The full area keeps only pixels, with no percentage form; isTouchInsideFullPanelArea
        // reads it.
        synchronized (fullViewRect){
            if(fullPanelArea != null){
                fullPanelArea.getGlobalVisibleRect(fullViewRect);
            }
        }
    }

    // Aquele painel recebeu um evento do outro painel
    // Retorna se o PIntent foi consumido
    public boolean receivePanelIntent(PanelIntent PIntent) {
        // The default consumes nothing, so the intent stays available to other panels.
        return false;
    }

    // Esse painel está sendo fechado.
    public void onDetach() {

    }

    // Permite painéis flutuantes
    public boolean allowFloating() {
        return true;
    }

    // Cria uma cópia desse painel, deve ser sobrescrito
    public EditorPanel copy() {
        // Subclasses must override this; the base version always throws, naming the panel by
        // getTittle.
        throw new RuntimeException("Override this method panel tittle: " + getTittle());
    }

    /**
     * Converts a screen touch to coordinates relative to the content's top-left; a touch at (300,
     * 700) with left 100 and top 540 gives (200, 160). This overload allocates a new Vector2 on
     * each call, while the next one fills the caller's.
     */
    public Vector2 getTouchPosition(Touch touch) {
        Objects.requireNonNull(touch, "touch can't be null");

        Vector2 pos = touch.getPosition();
        Vector2 ret = new Vector2();

        synchronized (contentViewRect) {
            ret.x = pos.x - contentViewRect.left;
            ret.y = pos.y - contentViewRect.top;
        }
        return ret;
    }

    public Vector2 getTouchPosition(Touch touch, Vector2 out) {
        Objects.requireNonNull(touch, "touch can't be null");
        Objects.requireNonNull(out, "out can't be null");

        Vector2 pos = touch.getPosition();

        synchronized (contentViewRect) {
            out.x = pos.x - contentViewRect.left;
            out.y = pos.y - contentViewRect.top;
        }
        return out;
    }

    /**
     * These overloads hold the contentViewRect lock for the whole search, so the full
     * determineTouch takes the isVisible and blockViewModeListener locks nested inside it.
     */
    public Touch determineTouch(GUIUtils.TouchFilter filter) {
        synchronized (contentViewRect) {
            return determineTouch(contentViewRect.left, contentViewRect.top, contentViewRect.width(), contentViewRect.height(), filter);
        }
    }

    public Touch determineTouch(GUIUtils.TouchFilter filter, int skip) {
        synchronized (contentViewRect) {
            return determineTouch(contentViewRect.left, contentViewRect.top, contentViewRect.width(), contentViewRect.height(), filter, skip);
        }
    }

    public Touch determineTouch(GUIUtils.TouchFilter filter, boolean considerFloatingBox) {
        synchronized (contentViewRect) {
            return determineTouch(contentViewRect.left, contentViewRect.top, contentViewRect.width(), contentViewRect.height(), filter, considerFloatingBox);
        }
    }

    public Touch determineTouch(GUIUtils.TouchFilter filter, int skip, boolean considerFloatingBox) {
        synchronized (contentViewRect) {
            return determineTouch(contentViewRect.left, contentViewRect.top, contentViewRect.width(), contentViewRect.height(), filter, considerFloatingBox, skip);
        }
    }

    /**
     * Defaults: filter All, considerFloatingBox false and skip 0.
     */
    public Touch determineTouch(int left, int top, int width, int height) {
        return determineTouch(left, top, width, height, GUIUtils.TouchFilter.All);
    }

    public Touch determineTouch(int left, int top, int width, int height, boolean considerFloatingBox) {
        return determineTouch(left, top, width, height, GUIUtils.TouchFilter.All, considerFloatingBox);
    }

    public Touch determineTouch(int left, int top, int width, int height, GUIUtils.TouchFilter filter) {
        return determineTouch(left, top, width, height, filter, false);
    }

    public Touch determineTouch(int left, int top, int width, int height, GUIUtils.TouchFilter filter, int skip) {
        return determineTouch(left, top, width, height, filter, false, skip);
    }

    public Touch determineTouch(int left, int top, int width, int height, GUIUtils.TouchFilter filter, boolean considerFloatingBox) {
        return determineTouch(left, top, width, height, filter, considerFloatingBox, 0);
    }

    // Use para determinar o touch válido que ocorreu dentro da área
    public Touch determineTouch(int left, int top, int width, int height, GUIUtils.TouchFilter filter, boolean considerFloatingBox, int skip) {
        // A hidden panel never reports a touch.
        synchronized (isVisible) {
            if (!isVisible.get()) return null;
        }

        // Walks the shared Input.touchs list by index, and nothing here locks that list.
        List<Touch> touchs = com.valrerix.enginestable.Engines.Input.Input.touchs;

        int skipCount = 0;
        Touch tmp;

        for (int i = 0; i < touchs.size(); i++) {
            tmp = touchs.get(i);

            // Null and filtered-out touches are skipped before the skip count, so they never use
            // up a skip.
            if (tmp == null || !GUIUtils.applyFilter(tmp, filter)) {
                continue;
            }

            com.valrerix.enginestable.Engines.Engine.Vector.Vector2 pos = tmp.getPosition();
            // Both edges count as inside; with left 100 and width 200, a touch at x = 300 still
            // matches.
            if (!(pos.x >= left && pos.x <= left + width && pos.y >= top && pos.y <= top + height)) {
                continue;
            }

            boolean ok;

            synchronized (blockViewModeListener) {
                // A touch the view mode listener claims as over one of its elements is ignored;
                // with no listener, every touch passes.
                ok = viewModeListener != null && viewModeListener.isTouchOnElement(tmp);
            }

            if (!ok) {
                // Touches inside any floating panel are dropped without counting toward skip, and
                // this branch needs panelsControllerListener to be set.
                if (considerFloatingBox) {
                    if (panelsControllerListener.isTouchInsideAnyFloatingPanel(tmp)) {
                        continue;
                    }

                    // Returns the (skip + 1)-th qualifying touch: with skip 1 and two qualifying
                    // touches, the first only raises skipCount and the second is returned.
                    if (skipCount >= skip) return tmp;
                } else if (skipCount >= skip) return tmp;
                skipCount++;
            }
        }
        return null;
    }

    /**
     * Inclusive bounds against the last computed content rect.
     */
    public boolean isTouchInside(Touch touch) {
        com.valrerix.enginestable.Engines.Engine.Vector.Vector2 pos = touch.getPosition();
        synchronized (contentViewRect) {
            return pos.x >= contentViewRect.left && pos.x <= contentViewRect.right && pos.y >= contentViewRect.top && pos.y <= contentViewRect.bottom;
        }
    }

    /**
     * True only if every given touch is inside; an empty call gives false.
     */
    public boolean isTouchInside(Touch... touch) {
        if (touch.length <= 0) {
            return false;
        }

        for (int i = 0; i < touch.length; i++) {
            com.valrerix.enginestable.Engines.Engine.Vector.Vector2 pos = touch[i].getPosition();
            synchronized (contentViewRect) {
                if (!(pos.x >= contentViewRect.left && pos.x <= contentViewRect.right && pos.y >= contentViewRect.top && pos.y <= contentViewRect.bottom)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same test against the full panel area instead of the content area.
     */
    public boolean isTouchInsideFullPanelArea(Touch touch) {
        com.valrerix.enginestable.Engines.Engine.Vector.Vector2 pos = touch.getPosition();
        synchronized (fullViewRect) {
            return pos.x >= fullViewRect.left && pos.x <= fullViewRect.right && pos.y >= fullViewRect.top && pos.y <= fullViewRect.bottom;
        }
    }

    public boolean isTouchInsideFullPanelArea(Touch... touch) {
        if (touch.length <= 0) {
            return false;
        }

        for (int i = 0; i < touch.length; i++) {
            com.valrerix.enginestable.Engines.Engine.Vector.Vector2 pos = touch[i].getPosition();
            synchronized (fullViewRect) {
                if (!(pos.x >= fullViewRect.left && pos.x <= fullViewRect.right && pos.y >= fullViewRect.top && pos.y <= fullViewRect.bottom)) {
                    return false;
                }
            }
        }
        return true;
    }

    public PercentageRect getGlobalRect() {
        return globalPercentageRect;
    }

    /**
     * Copies the current fractions into out, so later updates do not reach the caller's copy.
     */
    public PercentageRect getGlobalRect(PercentageRect out) {
        out.set(getGlobalRect());
        return out;
    }

    public OnDetachListener getOnDetachListener() {
        return onDetachListener;
    }

    public EditorPanel setOnDetachListener(OnDetachListener onDetachListener) {
        this.onDetachListener = onDetachListener;
        return this;
    }

    /**
     * Pixel values from the last calculateGlobalRect, read directly from the rect.
     */
    public int getContentXPixels() {
        return contentViewRect.left;
    }

    public int getContentYPixels() {
        return contentViewRect.top;
    }

    public int getContentWPixels() {
        return contentViewRect.width();
    }

    public int getContentHPixels() {
        return contentViewRect.height();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }

    public float getAx() {
        return ax;
    }

    public float getAy() {
        return ay;
    }

    public float getAw() {
        return aw;
    }

    public float getAh() {
        return ah;
    }

    /**
     * Fraction times screen size, truncated; for example, y = 0.5 on a 1920-high screen gives 960.
     */
    public int getXPixels() {
        return (int) (x * com.valrerix.enginestable.Engines.Engine.Screen.getWidth());
    }

    public int getYPixels() {
        return (int) (y * com.valrerix.enginestable.Engines.Engine.Screen.getHeight());
    }

    public int getWPixels() {
        return (int) (w * com.valrerix.enginestable.Engines.Engine.Screen.getWidth());
    }

    public int getHPixels() {
        return (int) (h * com.valrerix.enginestable.Engines.Engine.Screen.getHeight());
    }

    /**
     * Returns the live rect, which is also the lock object; changing it changes what the touch
     * checks use.
     */
    public Rect getContentViewRect() {
        return contentViewRect;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public PanelRect getPanelRect() {
        return panelRect;
    }

    public ColorINT getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    /**
     * Posts the removal to the UI thread, so it can be requested from elsewhere, but the panel is
     * not removed by the time this returns.
     */
    public void requestDetach() {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Editor3DFragment.staticCalls.getPanelsController().removePanel(EditorPanel.this);
            }
        });
    }

    /**
     * Hands the intent to the panels controller, the counterpart of receivePanelIntent on other
     * panels.
     */
    public void sendPIntent(PanelIntent PIntent) {
        Editor3DFragment.staticCalls.getPanelsController().sendIntent(PIntent);
    }

    public void setVisible(boolean visible) {
        synchronized (isVisible) {
            isVisible.set(visible);
        }
    }

    public boolean isVisible() {
        synchronized (isVisible) {
            return isVisible.get();
        }
    }

    public void setViewModeListener(ViewModeListener viewModeListener) {
        synchronized (blockViewModeListener) {
            this.viewModeListener = viewModeListener;
        }
    }

    /**
     * Checks the kind of area the controller reports for this panel; if findPanelArea returns
     * null, the instanceof test yields false.
     */
    public boolean isFloatingPanel() {
        return Editor3DFragment.staticCalls.getPanelsController().findPanelArea(this) instanceof FloatingPanelArea;
    }

    public JAVARuntime.EditorPanel toJAVARuntime() {
        if (this.run == null) {
            JAVARuntime.EditorPanel run = new JAVARuntime.EditorPanel(this);
            this.run = run;
        }
        return run;
    }

    /**
     * Lets the panel's current view claim touches on its own elements, which determineTouch then
     * ignores.
     */
    public interface ViewModeListener {
        boolean isTouchOnElement(Touch touch);
    }
}
