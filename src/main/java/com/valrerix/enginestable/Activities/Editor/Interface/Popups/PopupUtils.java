package com.valrerix.enginestable.Activities.Editor.Interface.Popups;

import android.graphics.Rect;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.ClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.ClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;

import java.util.List;

/**
 * Utilities para inflar overlays próximos de algum {@link View} de referência (âncora), em
 * coordenadas normalizadas (0..1) no {@link FloatingPanelArea}s.
 */
public class PopupUtils {

    /**
     * These scratch rects are reused on each call instead of allocating new ones. ThreadLocal
     * gives each thread its own pair. Both are overwritten by getGlobalVisibleRect before they are
     * read.
     */
    private static final ThreadLocal<Rect> anchorRectTL = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return new Rect();
        }
    };

    private static final ThreadLocal<Rect> saRectTL = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return new Rect();
        }
    };

    /**
     * Cria um {@link FloatingPanelArea} com um {@link ClassPanel} associado a {@code paClass}
     * e {@code paParams}, posicionado próximo ao {@code anchorView}.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param paClass    classe/controlador do painel
     * @param paParams   parâmetro/objeto repassado ao {@link ClassPanel}
     * @param title      título do painel
     * @return referência para o {@link ClassPanel} criado
     */
    public static ClassPanel inflateAnchoredFloatingPanel(
            View anchorView,
            Class paClass,
            Object paParams,
            String title,
            AnchorSide anchorSide,
            ClassPanelCallbacks paCallbacks
    ) {
        // Default size is 30% of the screen area's width and 50% of its height.
        return inflateAnchoredFloatingPanel(anchorView, paClass, paParams, title, anchorSide, paCallbacks, 0.3f, 0.5f);
    }

    /**
     * Cria um {@link FloatingPanelArea} com um {@link ClassPanel} associado a {@code paClass}
     * e {@code paParams}, posicionado próximo ao {@code anchorView} e com tamanho personalizado.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param paClass    classe/controlador do painel
     * @param paParams   parâmetro/objeto repassado ao {@link ClassPanel}
     * @param title      título do painel
     * @param width      largura normalizada (0..1)
     * @param height     altura normalizada (0..1)
     * @return referência para o {@link ClassPanel} criado
     */
    public static ClassPanel inflateAnchoredFloatingPanel(
            View anchorView,
            Class paClass,
            Object paParams,
            String title,
            AnchorSide anchorSide,
            ClassPanelCallbacks paCallbacks,
            float width,
            float height
    ) {
        // Positions are fractions of the screen area, each a pixel coordinate divided by the
        // area's width or height. The area must already be laid out: a zero width or height makes
        // the float division give infinity or NaN instead of throwing.
        Rect anchorRect = anchorRectTL.get();
        Rect sa_rect = saRectTL.get();;

        View sa = Editor3DFragment.staticCalls.getPanelsController().getScreenArea();
        sa.getGlobalVisibleRect(sa_rect);

        final int sa_w = sa.getWidth();
        final int sa_h = sa.getHeight();

        // getGlobalVisibleRect measures only the visible part of the anchor, so a partly clipped
        // anchor gives a smaller rect.
        anchorView.getGlobalVisibleRect(anchorRect);

        int anchorWidth = anchorRect.right - anchorRect.left;
        int anchorCenterX = anchorRect.left + anchorWidth / 2;

        float f_panelX = 0;
        float f_panelY = 0;

        // A null anchorSide throws NullPointerException here, because switching on an enum
        // dereferences it. For Right, an anchor right edge of 540 on a 1080-wide area gives x =
        // 0.5, so the panel starts at the anchor's right edge. For Left, a left edge of 324 with
        // width 0.3 gives x = 0.3 - 0.3 = 0, so the panel ends where the anchor begins.
        switch (anchorSide) {
            case Left:
                f_panelX = anchorRect.left / (float) sa_w - width;
                f_panelY = anchorRect.top / (float) sa_h - height / 2f;
                break;
            case Right:
                f_panelX = anchorRect.right / (float) sa_w;
                f_panelY = anchorRect.top / (float) sa_h - height / 2f;
                break;
            case Above:
                f_panelX = anchorCenterX / (float) sa_w - width / 2f;
                f_panelY = anchorRect.top / (float) sa_h - height;
                break;
            case Below:
                f_panelX = anchorCenterX / (float) sa_w - width / 2f;
                // Only Below subtracts the screen area's top, which turns the anchor's bottom into
                // an offset inside the area. For example, bottom 700, area top 100 and height 1200
                // give y = 0.5.
                f_panelY = (anchorRect.bottom - sa_rect.top) / (float) sa_h;
                break;
        }

        FloatingPanelArea fpa = new FloatingPanelArea(f_panelX, f_panelY, width, height);

        // Above and Below set the third stepLerp flag, Left and Right set the fourth; the first
        // two flags are always set.
        switch (anchorSide) {
            case Above:
            case Below:
                fpa.stepLerp(true, true, true, false);
                break;
            case Left:
            case Right:
                fpa.stepLerp(true, true, false, true);
                break;
        }


        // The area is fully positioned before addFloating registers it. Only the panel is
        // returned, so the caller gets no handle to the area.
        ClassPanel cp = new ClassPanel(title, paClass, paParams, paCallbacks);
        fpa.addPanel(cp);

        Editor3DFragment.staticCalls.getPanelsController().addFloating(fpa);

        return cp;
    }

    /**
     * Cria um {@link FloatingPanelArea} com um {@link EntriesClassPanel} contendo {@code entries},
     * posicionado próximo ao {@code anchorView}.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param entries    entradas do painel
     * @param title      título do painel
     * @return referência para o {@link EntriesClassPanel} criado
     */
    public static EntriesClassPanel inflateAnchoredFloatingPanel(
            View anchorView,
            List<InsEntry> entries,
            String title,
            AnchorSide anchorSide,
            EntriesClassPanelCallbacks paCallbacks
    ) {
        // Uses the same default size as the ClassPanel overloads, 0.3 by 0.5.
        return inflateAnchoredFloatingPanel(anchorView, entries, title, anchorSide, paCallbacks, 0.3f, 0.5f);
    }

    /**
     * Cria um {@link FloatingPanelArea} com um {@link EntriesClassPanel} contendo {@code entries},
     * posicionado próximo ao {@code anchorView} e com tamanho personalizado.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param entries    entradas do painel
     * @param title      título do painel
     * @param width      largura normalizada (0..1)
     * @param height     altura normalizada (0..1)
     * @return referência para o {@link EntriesClassPanel} criado
     */
    public static EntriesClassPanel inflateAnchoredFloatingPanel(
            View anchorView,
            List<InsEntry> entries,
            String title,
            AnchorSide anchorSide,
            EntriesClassPanelCallbacks paCallbacks,
            float width,
            float height
    ) {
        // With these defaults the panel stays open on outside touches, shows its title bar and
        // does not capture outside touches.
        return inflateAnchoredFloatingPanel(anchorView, entries, title, anchorSide, paCallbacks, width, height, false, false, false);
    }

    /**
     * Cria um {@link FloatingPanelArea} com um {@link EntriesClassPanel} contendo {@code entries},
     * posicionado próximo ao {@code anchorView} e com tamanho personalizado.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param entries    entradas do painel
     * @param title      título do painel
     * @param width      largura normalizada (0..1)
     * @param height     altura normalizada (0..1)
     * @return referência para o {@link EntriesClassPanel} criado
     */
    public static EntriesClassPanel inflateAnchoredFloatingPanel(
            View anchorView,
            List<InsEntry> entries,
            String title,
            AnchorSide anchorSide,
            EntriesClassPanelCallbacks paCallbacks,
            float width,
            float height,
            boolean closeWhenClickOutside,
            boolean hideTittleBar,
            boolean captureTouchWhenClickOutside
    ) {
        Rect anchorRect = anchorRectTL.get();
        Rect sa_rect = saRectTL.get();;

        View sa = Editor3DFragment.staticCalls.getPanelsController().getScreenArea();
        sa.getGlobalVisibleRect(sa_rect);

        final int sa_w = sa.getWidth();
        final int sa_h = sa.getHeight();

        anchorView.getGlobalVisibleRect(anchorRect);

        int anchorWidth = anchorRect.right - anchorRect.left;
        int anchorCenterX = anchorRect.left + anchorWidth / 2;

        float f_panelX = 0;
        float f_panelY = 0;

        switch (anchorSide) {
            case Left:
                f_panelX = anchorRect.left / (float) sa_w - width;
                f_panelY = anchorRect.top / (float) sa_h - height / 2f;
                break;
            case Right:
                f_panelX = anchorRect.right / (float) sa_w;
                f_panelY = anchorRect.top / (float) sa_h - height / 2f;
                break;
            case Above:
                f_panelX = anchorCenterX / (float) sa_w - width / 2f;
                f_panelY = anchorRect.top / (float) sa_h - height;
                break;
            case Below:
                f_panelX = anchorCenterX / (float) sa_w - width / 2f;
                f_panelY = (anchorRect.bottom - sa_rect.top) / (float) sa_h;
                break;
        }

        FloatingPanelArea fpa = new FloatingPanelArea(f_panelX, f_panelY, width, height);

        switch (anchorSide) {
            case Above:
            case Below:
                fpa.stepLerp(true, true, true, false);
                break;
            case Left:
            case Right:
                fpa.stepLerp(true, true, false, true);
                break;
        }

        // These options are applied before the panel is added and the area is registered.
        if (hideTittleBar) {
            fpa.hideTittleBar();
        }

        fpa.setCloseWhenClickOutside(closeWhenClickOutside);
        fpa.setCaptureTouchWhenClickOutside(captureTouchWhenClickOutside);

        EntriesClassPanel cp = new EntriesClassPanel(title, entries, paCallbacks);
        fpa.addPanel(cp);

        Editor3DFragment.staticCalls.getPanelsController().addFloating(fpa);

        return cp;
    }

    /**
     * Cria um {@link FloatingPanelArea} com um {@link EntriesClassPanel} contendo {@code entries},
     * na posição indicada e com tamanho personalizado.
     *
     * @param entries entradas do painel
     * @param title   título do painel
     * @param x       posição relativa no eixo x (0f ~ 1f) (0 = no inicio da tela | 1 = no fim da tela)
     * @param y       posição relativa no eixo y (0f ~ 1f) (0 = no inicio da tela | 1 = no fim da tela)
     * @param width   largura normalizada (0..1)
     * @param height  altura normalizada (0..1)
     * @return referência para o {@link EntriesClassPanel} criado
     */
    public static EntriesClassPanel inflateFloatingPanel(
            List<InsEntry> entries,
            String title,
            AnchorSide anchorSide,
            EntriesClassPanelCallbacks paCallbacks,
            float x,
            float y,
            float width,
            float height
    ) {
        Rect anchorRect = anchorRectTL.get();
        Rect sa_rect = saRectTL.get();;

        View sa = Editor3DFragment.staticCalls.getPanelsController().getScreenArea();
        sa.getGlobalVisibleRect(sa_rect);

        // x and y are used exactly as given; here anchorSide only selects the stepLerp flags.
        FloatingPanelArea fpa = new FloatingPanelArea(x, y, width, height);

        switch (anchorSide) {
            case Above:
            case Below:
                fpa.stepLerp(true, true, true, false);
                break;
            case Left:
            case Right:
                fpa.stepLerp(true, true, false, true);
                break;
        }

        EntriesClassPanel cp = new EntriesClassPanel(title, entries, paCallbacks);
        fpa.addPanel(cp);

        Editor3DFragment.staticCalls.getPanelsController().addFloating(fpa);

        return cp;
    }

    /**
     * Cria um {@link FloatingPanelArea} como painel flutuante associado a um {@link View} âncora
     * e a um {@link EditorPanel} declarado, usando o tamanho padrão.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param panel      painel para ser inflado dentro do {@link FloatingPanelArea}
     * @param anchorSide lado ao qual a âncora deve estar relacionada
     * @return referência para o {@link FloatingPanelArea}
     */
    public static FloatingPanelArea inflateAnchoredFloatingPanel(
            View anchorView,
            EditorPanel panel,
            AnchorSide anchorSide
    ) {
        return inflateAnchoredFloatingPanel(anchorView, panel, anchorSide, 0.3f, 0.5f);
    }

    /**
     * Cria um {@link FloatingPanelArea} como painel flutuante associado a um {@link View} âncora
     * e a um {@link EditorPanel} declarado, com tamanho personalizado.
     *
     * @param anchorView view usada como referência de posição (geralmente um botão)
     * @param panel      painel para ser inflado dentro do {@link FloatingPanelArea}
     * @param anchorSide lado ao qual a âncora deve estar relacionada
     * @param width      largura normalizada (0..1)
     * @param height     altura normalizada (0..1)
     * @return referência para o {@link FloatingPanelArea}
     */
    public static FloatingPanelArea inflateAnchoredFloatingPanel(
            View anchorView,
            EditorPanel panel,
            AnchorSide anchorSide,
            float width,
            float height
    ) {
        // Checked explicitly so that a missing anchor fails with a message before any layout work.
        if (anchorView == null) {
            throw new NullPointerException("Anchor can't be null");
        }

        Rect anchorRect = anchorRectTL.get();
        Rect sa_rect = saRectTL.get();;

        View sa = Editor3DFragment.staticCalls.getPanelsController().getScreenArea();
        sa.getGlobalVisibleRect(sa_rect);

        final int sa_w = sa.getWidth();
        final int sa_h = sa.getHeight();

        anchorView.getGlobalVisibleRect(anchorRect);

        // Integer centers round down, e.g. (101 + 200) / 2 = 150. The top bar height is subtracted
        // from the vertical center, so Left and Right center the panel on the anchor as measured
        // below the top bar. Example: top 400, bottom 500, top bar 100, area height 1000 and panel
        // height 0.5 give y = 0.35 - 0.25 = 0.1.
        int anchorCenterX = (anchorRect.left + anchorRect.right) / 2;
        int anchorCenterY = (anchorRect.top + anchorRect.bottom) / 2 - Editor3DFragment.staticCalls.measureTopBarPixels();

        float f_panelX = 0;
        float f_panelY = 0;

        switch (anchorSide) {
            case Left:
                f_panelX = anchorRect.left / (float) sa_w - width;
                f_panelY = anchorCenterY / (float) sa_h - height / 2f;
                break;
            case Right:
                f_panelX = anchorRect.right / (float) sa_w;
                f_panelY = anchorCenterY / (float) sa_h - height / 2f;
                break;
            case Above:
                f_panelX = anchorCenterX / (float) sa_w - width / 2f;
                f_panelY = anchorRect.top / (float) sa_h - height;
                break;
            case Below:
                f_panelX = anchorCenterX / (float) sa_w - width / 2f;
                f_panelY = (anchorRect.bottom - sa_rect.top) / (float) sa_h;
                break;
        }

        FloatingPanelArea fpa = new FloatingPanelArea(f_panelX, f_panelY, width, height);

        switch (anchorSide) {
            case Above:
            case Below:
                fpa.stepLerp(true, true, true, false);
                break;
            case Left:
            case Right:
                fpa.stepLerp(true, true, false, true);
                break;
        }

        fpa.addPanel(panel);

        Editor3DFragment.staticCalls.getPanelsController().addFloating(fpa);

        // Returns the area itself, unlike the ClassPanel and EntriesClassPanel variants.
        return fpa;
    }

    /**
     * Cria um {@link FloatingPanelArea} como painel flutuante com um {@link EditorPanel}
     * declarado, em posições específicas.
     *
     * @param panel  painel para ser inflado dentro do {@link FloatingPanelArea}
     * @param x      posição relativa no eixo x (0f ~ 1f) (0 = no inicio da tela | 1 = no fim da tela)
     * @param y      posição relativa no eixo y (0f ~ 1f) (0 = no inicio da tela | 1 = no fim da tela)
     * @param width  largura normalizada (0..1)
     * @param height altura normalizada (0..1)
     * @return referência para o {@link FloatingPanelArea}
     */
    public static FloatingPanelArea inflateFloatingPanel(
            EditorPanel panel,
            float x,
            float y,
            float width,
            float height
    ) {
        // Always uses the Above/Below flag set, whatever the position.
        FloatingPanelArea fpa = new FloatingPanelArea(x, y, width, height);
        fpa.stepLerp(true,true,true,false);
        fpa.addPanel(panel);
        Editor3DFragment.staticCalls.getPanelsController().addFloating(fpa);
        return fpa;
    }

    public enum AnchorSide {
        Left, Above, Below, Right
    }
}
