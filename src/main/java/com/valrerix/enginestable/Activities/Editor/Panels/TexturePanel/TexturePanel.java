/*
 * An editor panel that shows a pluggable Renderer's output as a GUI image covering the panel's
 * content area. onAttach spawns a ghost GameObject whose anonymous component forwards the engine's
 * start, preUpdate, parallelStart, parallelUpdate, update and posUpdate callbacks to the panel,
 * which passes each on to the renderer only while the panel is visible. updateUI publishes the
 * content rectangle and visibility through atomic fields guarded by synchronized blocks, which the
 * engine-side callbacks read. Each frame, preUpdate sizes the internal texture or fires onResize,
 * parallelUpdate asks the renderer for a DrawState and copies or keeps its texture, and posUpdate
 * applies pending pixels and submits the image.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.TexturePanel;

import JAVARuntime.CanvasPanel;
import JAVARuntime.GUIImage;

import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Texture.ScratchTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TexturePanel extends EditorPanel {

    //<editor-fold des="Methods">
    public static TexturePanel.DrawMode convert(CanvasPanel.DrawMode mode) {
        // Converts by constant name, so it relies on both enums having the same names; a name
        // missing from the target enum makes valueOf throw IllegalArgumentException.
        return TexturePanel.DrawMode.valueOf(mode.toString());
    }

    public static CanvasPanel.DrawMode convert(TexturePanel.DrawMode mode) {
        return CanvasPanel.DrawMode.valueOf(mode.toString());
    }

    //</editor-fold>

    //<editor-fold desc="Classes">
    public enum DrawMode {
        /**
         * CopyPixels copies the renderer's texture into a panel-owned texture sized to the content
         * area; DirectDraw shows the renderer's texture itself and leaves sizing to the renderer.
         */
        CopyPixels, DirectDraw
    }

    /**
     * Filled by the renderer in requestDraw; the panel clears texture before and after each
     * request, but drawMode persists and decides how the next frame's preUpdate sizes things.
     */
    public static class DrawState {
        public TextureInstance texture;
        public DrawMode drawMode = DrawMode.CopyPixels;
    }

    /**
     * In DirectDraw mode onResize comes from preUpdate with the content size in pixels; in
     * CopyPixels mode it comes from resizeTexture when the internal texture changes size.
     */
    public interface Renderer {
        void start();

        void preUpdate();

        void parallelStart();

        void requestDraw(DrawState state);

        void parallelUpdate();

        void posUpdate();

        void update();

        void onResize(int width, int height);
    }

    /**
     * Every callback is empty, so a renderer overrides only the ones it needs.
     */
    public static class AbsRenderer implements Renderer {

        @Override
        public void start() {
        }

        @Override
        public void preUpdate() {
        }

        @Override
        public void parallelStart() {
        }

        @Override
        public void requestDraw(DrawState state) {

        }

        @Override
        public void parallelUpdate() {
        }

        @Override
        public void posUpdate() {
        }

        @Override
        public void update() {
        }

        @Override
        public void onResize(int width, int height) {
        }
    }

    //A Simple Debug Renderer, to test the resized and usability of the texture panel
    public static class DebugRenderer extends AbsRenderer {
        /**
         * Fraction of the content size used for the texture, so a 400x200 pixel panel gets a 20x10
         * texture; the Nearest filter keeps those few texels as sharp blocks.
         */
        private final float resolution = 0.05f;
        /**
         * Time between repaints, counted down in parallelUpdate by Time.getUnscaledDeltaTime.
         */
        private final float paintDelay = 0.2f;
        private final TextureConfig.Filter filter = TextureConfig.Filter.Nearest;
        private final DrawMode drawMode = DrawMode.DirectDraw;

        private ScratchTexture texture;
        private float delay = 0;
        /**
         * requestApply defers texture.apply to posUpdate; requestPaint makes the next requestDraw
         * hand the texture over once per repaint.
         */
        private boolean requestApply;
        private boolean requestPaint;

        public DebugRenderer() {
        }

        @Override
        public void parallelUpdate() {
            delay -= Time.getUnscaledDeltaTime();

            // The countdown restarts whenever it reaches zero, even if no texture exists yet, in
            // which case that repaint is skipped.
            if (delay <= 0) {
                if (texture != null) {
                    for (int x = 0; x < texture.getWidth(); x++) {
                        for (int y = 0; y < texture.getHeight(); y++) {
                            texture.setFloats(x, y, RandomF.floatRange(0, 1), RandomF.floatRange(0, 1), RandomF.floatRange(0, 1));
                        }
                    }

                    requestApply = true;
                    requestPaint = true;
                }

                delay = paintDelay;
            }
        }

        @Override
        public void posUpdate() {
            if (requestApply) {
                if (texture != null) {
                    // The apply for pixels written in parallelUpdate runs here; while the texture
                    // is null the flag stays set.
                    texture.apply();
                    requestApply = false;
                }
            }
        }

        @Override
        public void onResize(int width, int height) {
            // Scales each side and truncates, with 2 as the lower bound: a 30-pixel side gives
            // 1.5, truncated to 1, then clamped to 2.
            width = Mathf.clampMin(2, (int) (width * resolution));
            height = Mathf.clampMin(2, (int) (height * resolution));

            // Later resizes reuse the same texture; the first call creates it with clamped wrap,
            // the chosen filter, no mipmaps and modifications allowed.
            if (texture != null) {
                texture.resize(width, height);
            } else {
                TextureConfig config = new TextureConfig();
                config.wrap = TextureConfig.Wrap.Clamp;
                config.filter = filter;
                config.genMipmaps = false;
                config.allowModifications = true;

                texture = new ScratchTexture(width, height, config);
            }

            //Fill the texture with random pixels
            for (int x = 0; x < texture.getWidth(); x++) {
                for (int y = 0; y < texture.getHeight(); y++) {
                    texture.setFloats(x, y, RandomF.floatRange(0, 1), RandomF.floatRange(0, 1), RandomF.floatRange(0, 1));
                }
            }
            // Applied right away instead of through requestApply, so the resized texture gets its
            // pixels in this same call.
            texture.apply();
        }

        @Override
        public void requestDraw(DrawState state) {
            // The texture is handed over only right after a repaint; on other frames state.texture
            // stays null, so in DirectDraw the panel has no candidate and the GUI image keeps the
            // texture it was last given.
            if (requestPaint) {
                state.texture = texture;
                state.drawMode = drawMode;

                requestPaint = false;
            }
        }

    }
    //</editor-fold>

    //<editor-fold desc="Open State Variables">
    private final DrawState state = new DrawState();
    /**
     * Texture shown as is in DirectDraw mode; set to null in CopyPixels mode so posUpdate falls
     * back to internalTex.
     */
    private TextureInstance textureCandidate = null;
    /**
     * Set after a copy into internalTex, cleared once posUpdate applies it.
     */
    private boolean pendingApply;
    /**
     * Granted by each CopyPixels preUpdate and used up by one successful copy, so at most one copy
     * follows each preUpdate.
     */
    private boolean copyAllowed;
    /**
     * Last size handled by preUpdate, used to react only to changes; it starts at 0, so the first
     * positive size always counts as a change.
     */
    private int lastWidth;
    private int lastHeight;
    private LinearLayout layout;
    //</editor-fold>

    //<editor-fold desc="Editable Variables">
    private final TextureConfig textureConfig = new TextureConfig();
    //</editor-fold>

    //<editor-fold desc="Generic Variables">
    private final Renderer renderer;

    /**
     * Panel-owned texture matching the content size in CopyPixels mode; destroyed and set to null
     * while in DirectDraw mode.
     */
    private TextureInstance internalTex;
    private final GUIImage guiImage = new GUIImage();
    private final AtomicInteger contentWidth = new AtomicInteger();//Its content width accessible in Thread mode, in pixels
    private final AtomicInteger contentHeight = new AtomicInteger();//Its content height accessible in Thread mode, in pixels
    private final AtomicBoolean visibleLastFrame = new AtomicBoolean();//Notify based on the last frame was visible (on the UI Thread)

    /**
     * GameObjects spawned as ghosts in onAttach and deleted in onDetach.
     */
    public final List<GameObject> objectList = new ArrayList<>();
    /**
     * Ghost object whose component drives this panel's frame callbacks; replaced on each attach.
     */
    public GameObject theUpdateObject;
    //</editor-fold>

    public TexturePanel(String tittle, Renderer renderer) {
        super(null, tittle);

        // A null renderer is rejected at the end of the constructor, so no panel without a
        // renderer is ever returned.
        this.renderer = renderer;

        guiImage.setDirectDrawLayer(0.5f);//Just draw in the middle layer

        //Default Texture State
        textureConfig.wrap = TextureConfig.Wrap.Clamp;
        // Settings for internalTex: modifications are allowed so the renderer's texture can be
        // painted into it.
        textureConfig.filter = TextureConfig.Filter.BiLinear;
        textureConfig.genMipmaps = false;
        textureConfig.allowModifications = true;

        //Validate
        Objects.requireNonNull(renderer, "renderer can't be null!");
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // A hidden frame only clears visibleLastFrame; the stored content size keeps its last
        // value, so reappearing at the same size fires no resize.
        if (isVisible()) {
            //Update the content bounds
            synchronized (contentWidth) {
                // Both size locks are taken in the same order, width then height, as in preUpdate,
                // parallelUpdate and drawCopyMode, so the image bounds and the stored size change
                // together.
                synchronized (contentHeight) {
                    final int xPix = super.getContentXPixels();
                    final int yPix = super.getContentYPixels();
                    final int wPix = super.getContentWPixels();
                    final int hPix = super.getContentHPixels();

                    synchronized (guiImage) {
                        guiImage.set(xPix, yPix, wPix, hPix);
                    }

                    contentWidth.set(wPix);
                    contentHeight.set(hPix);
                }
            }

            synchronized (visibleLastFrame) {
                visibleLastFrame.set(true);
            }
        } else {
            synchronized (visibleLastFrame) {
                visibleLastFrame.set(false);
            }
        }
    }

    public void start() {
        // Each forwarded callback is skipped while the panel is hidden, so the renderer gets no
        // calls then.
        if (!isVisible()) return;

        renderer.start();
    }

    public void preUpdate() {
        if (!isVisible()) return;

        synchronized (contentWidth) {
            synchronized (contentHeight) {
                final int width = contentWidth.get();
                final int height = contentHeight.get();

                // A zero size, for example before the first visible updateUI, skips sizing but
                // still runs renderer.preUpdate.
                if (width > 0 && height > 0) {
                    // Uses the mode the renderer left in state during the previous parallelUpdate;
                    // the first frame uses the CopyPixels default.
                    switch (state.drawMode) {
                        case CopyPixels -> {
                            //Lazy updates to save some time
                            if (lastWidth != width || lastHeight != height || internalTex == null) {
                                // Also taken when a DirectDraw frame destroyed internalTex;
                                // resizeTexture fires onResize only if the texture size actually
                                // differs.
                                resizeTexture(width, height);
                                lastWidth = width;
                                lastHeight = height;
                            }

                            // Permits one copy in the coming parallelUpdate.
                            copyAllowed = true;
                        }
                        case DirectDraw -> {
                            //Fire the event only when the size changed
                            if (lastWidth != width || lastHeight != height) {
                                // The renderer sizes its own output here, so it gets the content
                                // size directly.
                                renderer.onResize(width, height);
                                lastWidth = width;
                                lastHeight = height;
                            }

                            if (internalTex != null) {
                                // The copy target is freed while drawing directly; switching back
                                // to CopyPixels recreates it through the internalTex == null
                                // check.
                                internalTex.destroyImmediate();
                                internalTex = null;
                            }
                        }
                        default -> throw new RuntimeException("The type " + state.drawMode + " was not registered here!");
                    }
                }
            }
        }

        renderer.preUpdate();
    }

    public void parallelStart() {
        if (!isVisible()) return;

        renderer.parallelStart();
    }

    public void parallelUpdate() {
        if (!isVisible()) return;

        renderer.parallelUpdate();

        synchronized (contentWidth) {
            synchronized (contentHeight) {
                final int width = contentWidth.get();
                final int height = contentHeight.get();

                if (width > 0 && height > 0) {
                    // Cleared so a renderer that sets nothing leaves no texture from an earlier
                    // frame; drawMode is not cleared.
                    state.texture = null;
                    renderer.requestDraw(state);

                    // Uses drawMode as the renderer set it just now, while this frame's preUpdate
                    // used the previous value.
                    switch (state.drawMode) {
                        case CopyPixels -> {
                            drawCopyMode();
                        }
                        case DirectDraw -> {
                            drawDirect();
                        }
                        default -> throw new RuntimeException("The type " + state.drawMode + " was not registered here!");
                    }

                    state.texture = null;
                }
            }
        }
    }

    private void drawDirect() {
        // The renderer's texture is shown as is; pendingApply is cleared since nothing was copied
        // into internalTex, and a null texture makes posUpdate fall back to internalTex.
        textureCandidate = state.texture;
        pendingApply = false;
    }

    private void drawCopyMode() {
        // Cleared so posUpdate shows internalTex. A copy needs a renderer texture, an existing
        // internalTex, a positive size and the permit from preUpdate; a failed paint is only
        // printed and keeps the permit, so the next parallelUpdate tries again.
        textureCandidate = null;
        //Update the texture based on the content bounds
        synchronized (contentWidth) {
            synchronized (contentHeight) {
                final int width = contentWidth.get();
                final int height = contentHeight.get();

                if (state.texture != null) {
                    if (internalTex != null && width > 0 && height > 0) {
                        if (copyAllowed) {
                            //We need to copy the texture
                            try {
                                // The apply for this copy is left to posUpdate.
                                internalTex.paint(state.texture, 0, 0, width, height);
                                pendingApply = true;
                                copyAllowed = false;
                            } catch (TextureException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    private void resizeTexture(int width, int height) {
        // Nothing happens if the texture already has this size, so no onResize fires; otherwise it
        // is resized in place or created on first use.
        if (internalTex == null || internalTex.getWidth() != width || internalTex.getHeight() != height) {
            if (internalTex != null) {
                internalTex.resize(width, height);
            } else {
                internalTex = new ScratchTexture(width, height, textureConfig);
            }

            //Fire the onResize
            renderer.onResize(width, height);
        }
    }

    public void update() {
        if (!isVisible()) return;

        renderer.update();
    }

    public void posUpdate() {
        if (!isVisible()) return;

        // The renderer's posUpdate runs before the pending apply and the draw, so a texture it
        // applies here is submitted in this same frame.
        renderer.posUpdate();

        if (pendingApply) {
            if (internalTex != null) {
                internalTex.apply();
                pendingApply = false;
            }
        }

        //Try to draw
        synchronized (guiImage) {
            synchronized (visibleLastFrame) {
                // Drawing depends on the visibility seen by the last updateUI; if neither texture
                // exists, the GUI image keeps the texture it was last given and is still
                // submitted.
                if (visibleLastFrame.get()) {
                    //Try to draw
                    if (textureCandidate != null) {
                        // A direct texture takes priority over internalTex.
                        guiImage.setTexture(textureCandidate.toJAVARuntime());
                    } else {
                        if (internalTex != null) {
                            guiImage.setTexture(internalTex.toJAVARuntime());
                        }
                    }

                    //Draw GUI Element
                    Engine.graphicsEngine.addEditorGUIElement(guiImage);
                }
            }
        }
    }

    //<editor-fold des="EditorPanel Extends">
    @Override
    public View onAttach() {
        layout = (LinearLayout) layoutInflater.inflate(R.layout.texture_view_panel, null);

        GLTextureSurface surface = new GLTextureSurface(context);
        // The surface gets a GLRenderer whose callbacks do nothing.
        surface.startRenderer(context, new GLRenderer());
        layout.addView(surface);

        //Start objects
        Engine.spawnGhosts(objectList);

        //Destroy the old update object
        if (theUpdateObject != null) {
            // The previous object is destroyed and removed as a ghost, so only one component
            // forwards frame callbacks to this panel.
            theUpdateObject.destroy();
            Engine.deleteGhost(theUpdateObject);
        }

        theUpdateObject = new GameObject("up");
        // Each engine callback on this ghost runs the component's default handling first, then the
        // matching panel method.
        theUpdateObject.addComponent(new Component("") {
            @Override
            public void start(GameObject object, boolean alive) {
                super.start(object, alive);

                TexturePanel.this.start();
            }

            @Override
            public void preUpdate(GameObject object, boolean alive) {
                super.preUpdate(object, alive);

                TexturePanel.this.preUpdate();
            }

            @Override
            public void parallelStart(GameObject object, boolean alive) {
                super.parallelStart(object, alive);

                TexturePanel.this.parallelStart();
            }

            @Override
            public void parallelUpdate(GameObject object, boolean alive) {
                super.parallelUpdate(object, alive);

                TexturePanel.this.parallelUpdate();
            }

            @Override
            public void update(GameObject object, boolean alive) {
                super.update(object, alive);

                TexturePanel.this.update();
            }

            @Override
            public void posUpdate(GameObject object, boolean alive) {
                super.posUpdate(object, alive);

                TexturePanel.this.posUpdate();
            }
        });
        Engine.spawnGhost(theUpdateObject);


        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the ghosts spawned in onAttach.
        Engine.deleteGhosts(objectList);

        if (theUpdateObject != null) {
            theUpdateObject.destroy();
            Engine.deleteGhost(theUpdateObject);
        }
    }


    @Override
    public EditorPanel copy() {
        // The copy shares this renderer instance, so both panels drive the same renderer state.
        return new TexturePanel(getTittle(), renderer);
    }
    //</editor-fold>
}
