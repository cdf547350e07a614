/*
 * Renders the UI element hierarchy either inside an editor camera's world (onCamera) or over the
 * game view (onGUI); preRender updates element state first and onSurfaceCreated must run before
 * either draw path, since both use the GL wrapper and shader it creates. drawHierarchy walks the
 * hierarchy depth-first. Images are drawn at once through the image renderer, while text is queued
 * on the text renderer and drawn after the shader pass ends. When masks apply, applyMask renders
 * them in turn into the element's two frame buffers, each pass sampling the previous result, and
 * then draws the element using the final mask texture.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import JAVARuntime.FrameBuffer;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Element.CircularMaskOptions;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIImageElement;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIMaskElement;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUITextElement;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIRenderHierarchy;
import com.valrerix.enginestable.Engines.SupremeUI.Renderer.Shaders.SUIShader;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIHierarchyUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIMatrixUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SUIRenderer {

    /**
     * Set on each visible onGUI call from the hierarchy bounds; applyMask uses x as the view depth
     * and y - x as the ortho depth range, so the mask passes depend on the last onGUI having run.
     */
    public static final Vector2 BOUNDINGS = new Vector2();

    /**
     * Pixel size of the game view rect, set in onGUI and passed to the text renderer; for example
     * a rect width of 0.5 on a 1920 pixel screen gives 960.
     */
    public static int SCREEN_W = 0;
    public static int SCREEN_H = 0;


    private OGLES ogl;

    private final SUIRenderHierarchy rootHierarchy = new SUIRenderHierarchy();

    private final SUIImageRenderer imageRenderer = new SUIImageRenderer();

    private final SUITextRenderer textRenderer = new SUITextRenderer();


    private final SUIShader defaultShader = new SUIShader();

    private final float[] tmpViewMatrix = new float[16];
    private final float[] tmpOrthoMatrix = new float[16];
    /**
     * Shared by every masked element and overwritten by each one's mask passes, so anything kept
     * past the current element must copy it.
     */
    private final SUIMaskRenderInfo maskRenderInfo = new SUIMaskRenderInfo();

    private final CircularMaskOptions circularMaskOptions = new CircularMaskOptions();

    private final SUIHierarchyBoundingCalculator hierarchyBoundingCalculator = new SUIHierarchyBoundingCalculator();

    /**
     * Reused scratch list that applyMask clears and refills for each element.
     */
    private final List<SUIMaskElement> maskElementList = new LinkedList<>();


    /**
     * Text is not drawn here but queued for textRenderer.draw, which runs after the whole
     * traversal; the mask info is copied with set because the shared instance is overwritten by
     * the next masked element before then.
     */
    private final MaskListener textListener = new MaskListener() {
        @Override
        public void maskRender(SUIElement element, OGLES g, float[] viewMatrix, float[] frustumMatrix, SUIMaskRenderInfo maskRenderInfo, CircularMaskOptions circularMaskOptions) {
            SUITextElement text = (SUITextElement) element;

            text.viewMatrix = viewMatrix;
            text.frustumMatrix = frustumMatrix;

            if (maskRenderInfo != null) {
                text.maskRenderInfo.set(maskRenderInfo);
                text.enableMask = true;
            } else {
                text.enableMask = false;
            }

            textRenderer.textToRender.add(text);
        }

        @Override
        public void simpleRender(SUIElement element, OGLES g, float[] viewMatrix, float[] frustumMatrix) {
            SUITextElement text = (SUITextElement) element;

            text.viewMatrix = viewMatrix;
            text.frustumMatrix = frustumMatrix;
            text.enableMask = false;

            textRenderer.textToRender.add(text);
        }
    };

    /**
     * Images are drawn immediately; null matrices mean the onGUI path, so the screen variant is
     * chosen instead of the camera-matrix one.
     */
    private final MaskListener imageListener = new MaskListener() {
        @Override
        public void maskRender(SUIElement element, OGLES g, float[] viewMatrix, float[] frustumMatrix, SUIMaskRenderInfo maskRenderInfo, CircularMaskOptions circularMaskOptions) {
            SUIImageElement image = (SUIImageElement) element;

            if (viewMatrix != null && frustumMatrix != null) {
                imageRenderer.render(image, g, viewMatrix, frustumMatrix, maskRenderInfo, true, circularMaskOptions);
            } else {
                imageRenderer.renderToScreen(image, g, maskRenderInfo, true, circularMaskOptions);
            }

        }

        @Override
        public void simpleRender(SUIElement element, OGLES g, float[] viewMatrix, float[] frustumMatrix) {
            SUIImageElement image = (SUIImageElement) element;

            if (viewMatrix != null && frustumMatrix != null) {
                imageRenderer.render(image, g, viewMatrix, frustumMatrix, true);
            } else {
                imageRenderer.renderToScreen(image, g, true);
            }
        }
    };


    /**
     * Creates the GL wrapper used by every later draw, so this must run before onCamera or onGUI.
     */
    public void onSurfaceCreated() {
        ogl = new OGLES2(null);
        ogl.setIgnoreAttributeException(true);

        this.defaultShader.onSurfaceCreated();
    }


    /**
     * Update the world state
     */
    public void preRender() {
        SUIObjectUpdater.updateWorld(this.rootHierarchy);
    }


    /**
     * Render elements on cameras world
     *
     * @param camera The camera that rendering
     */
    public void onCamera(Camera camera, FrameBuffer fb, float[] viewMatrix, float[] frustumMatrix) {

        // Only editor cameras draw the UI; for any other camera nothing is drawn, and text queued
        // during this traversal is drawn once the shader pass is ended.
        if (camera instanceof EditorCamera) {
            this.defaultShader.beginDraw(this.ogl);
            this.drawHierarchy(this.rootHierarchy, viewMatrix, frustumMatrix, fb, camera);
            this.defaultShader.endDraw(this.ogl);

            textRenderer.draw(camera);
        }
    }


    /**
     * Render the UI on the game view
     */
    public void onGUI() {

        // With the game view hidden, bounds, screen sizes and matrices are left unchanged and
        // nothing is drawn.
        if (!GameView.staticCalls.isVisible()) {
            return;
        }

        // Bounds are computed before the screen matrices and before drawing, since applyMask reads
        // BOUNDINGS while the hierarchy is drawn.
        final Vector2 bounds = this.hierarchyBoundingCalculator.calculateHierarchyBounding(this.rootHierarchy);
        BOUNDINGS.set(bounds);

        PercentageRect rect = GameView.staticCalls.getRect();

        Screen.getWidth();
        Screen.getHeight();
        SCREEN_W = (int) (rect.getW() * Screen.getWidth());
        SCREEN_H = (int) (rect.getH() * Screen.getHeight());


        this.imageRenderer.calculateScreenMatrix(rect, bounds);
        this.textRenderer.calculateScreenMatrix(rect, bounds);

        this.defaultShader.beginDraw(this.ogl);
        this.drawHierarchy(this.rootHierarchy);
        this.defaultShader.endDraw(this.ogl);

        // A null camera makes the text renderer skip its per-camera 3D text filter.
        textRenderer.draw(null);
    }


    /**
     * Function used to render a hierarchy on screen only
     *
     * @param hierarchy The hierarchy to render
     */
    private void drawHierarchy(SUIRenderHierarchy hierarchy) {

        // Only the screen path sets blending here; the camera path keeps whatever blend state the
        // caller left.
        BlendUtils.setNormalBlend();
        BlendUtils.enableBlend();

        this.drawHierarchy(hierarchy, null, null, null, null);
    }


    /**
     * Function used to render a hierarchy on camera, with a camera filter to validate the renderings
     *
     * @param hierarchy         The hierarchy to render
     * @param camera            The camera to render
     */
    private void drawHierarchy(SUIRenderHierarchy hierarchy, float[] lastViewMatrix, float[] lastFrustumMatrix,
                               FrameBuffer lastFb, Camera camera) {

        // Sort the elements to correctly render it from the elements layer
        Collections.sort(hierarchy.elements, (e1, e2) -> {
            // Null entries get layer 99999 so they sort after ordinary layers and the loop below
            // skips them; the sort reorders hierarchy.elements in place, so the order persists
            // between frames.
            float layer1 = e1 != null ? e1.getLayer() : 99999;
            float layer2 = e2 != null ? e2.getLayer() : 99999;
            return Float.compare(layer1, layer2);
        });

        //Render the elements of current hierarchy
        for (int x = 0; x < hierarchy.elements.size(); x++) {
            SUIElement element = hierarchy.elements.get(x);

            if (element == null) {
                continue;
            }

            // The per-element filter applies only on the camera path; the screen path draws every
            // non-null element.
            if (camera != null) {
                if (!camera.filterEditorSupremeUI(element)) {
                    continue;
                }
            }

            // Apply all the required masks in current element
            if (element instanceof SUIImageElement) {
                // Only image and text elements are drawn directly; any other element type is
                // skipped in this loop.
                this.applyMask((SUIImageElement) element, hierarchy, lastViewMatrix, lastFrustumMatrix, lastFb, this.imageListener);
            } else if (element instanceof SUITextElement) {
                this.applyMask((SUITextElement) element, hierarchy, lastViewMatrix, lastFrustumMatrix, lastFb, this.textListener);
            }
        }

        //Iterate all the childs hierarchies
        for (int x = 0; x < hierarchy.childHierarchies.size(); x++) {
            // Child hierarchies are drawn after all of the parent's elements, so they come later
            // in draw order whatever their layers are.
            SUIRenderHierarchy pseudoHierarchy = hierarchy.childHierarchies.get(x);
            this.drawHierarchy(pseudoHierarchy, lastViewMatrix, lastFrustumMatrix, lastFb, camera);
        }
    }


    /**
     * Draws one element either directly or through its masks; the listener decides whether the
     * final draw happens now (images) or is queued (text).
     */
    private void applyMask(SUIElement element, SUIRenderHierarchy hierarchy, float[] lastViewMatrix, float[] lastFrustumMatrix, FrameBuffer lastFb, MaskListener listener) {

        // Find all the required masks elements
        this.maskElementList.clear();
        // The search starts from the hierarchy rather than the element, so every element in the
        // same hierarchy gets the same mask list, rebuilt for each element.
        SUIHierarchyUtils.invertMasksSearch(hierarchy, this.maskElementList);

        if (this.maskElementList.isEmpty()) {

            //If is empty, the current element just render normally
            listener.simpleRender(element, ogl, lastViewMatrix, lastFrustumMatrix);

        } else {

            FrameBuffer boundFb = null;
            try {

                // The caller's frame buffer is unbound so the mask passes draw into the element's
                // own buffers; it is rebound afterwards.
                if (lastFb != null) {
                    lastFb.unbind();
                }

                FrameBuffer fba = element.getFBA();
                FrameBuffer fbb = element.getFBB();

                this.maskRenderInfo.setRect(element);

                final float[] viewMatrix = this.tmpViewMatrix;
                // The view matrix frames the element's bounding rect so that every mask pass draws
                // into that area of the element's buffers.
                SUIMatrixUtil.calculateViewMatrixForSquareRect(viewMatrix, element.getBoundingX(), element.getBoundingY(), element.getBoundingW(), element.getBoundingH(), BOUNDINGS.x);

                final float[] orthoMatrix = this.tmpOrthoMatrix;
                SUIMatrixUtil.calculateOrthoMatrixForRect(orthoMatrix, element.getBoundingW(), element.getBoundingH(), BOUNDINGS.y - BOUNDINGS.x);

                // Draw the original and final non masked image at frame buffer a
                fba.bind();
                boundFb = fba;
                this.ogl.clearColor(0, 0, 0, 0);
                this.ogl.clearColorDepthBuffer();


                //Draw the original image and save the first buffer image
                SUIMaskElement firstMaskElement = this.maskElementList.get(0);
                // The first mask is drawn with no mask texture, so its output is unmasked and
                // becomes the starting mask.
                this.maskRenderInfo.maskTexture = null; // At first, mask texture == null
                if (firstMaskElement.circular != null) {
                    // The circular center is the integer middle of the mask's bounds; for example
                    // x 10 and width 25 give 10 + 12.5 = 22.5, truncated to 22.
                    firstMaskElement.circular.centerX = (int) (firstMaskElement.getBoundingX() + firstMaskElement.getBoundingW() / 2.0f);
                    firstMaskElement.circular.centerY = (int) (firstMaskElement.getBoundingY() + firstMaskElement.getBoundingH() / 2.0f);
                }
                this.imageRenderer.render(firstMaskElement, this.ogl, this.tmpViewMatrix, orthoMatrix, maskRenderInfo, false, firstMaskElement.circular);//Rendering as a simple image, not as a mask
                // The next pass, or the final element draw if there is only one mask, samples what
                // was just drawn into fba.
                this.maskRenderInfo.maskTexture = fba.getColorTexture().instance; //At second, mask texture == color buffer of previous fb


                FrameBuffer lastFrameBuffer = fba;
                int lastBufferIdx = 0;

                /*
                Iterate all of the mask elements
                Draw this on the opposite frame buffer then the previous one
                 */
                for (int x = 1; x < this.maskElementList.size(); x++) {

                    // Alternates the target so no pass reads the buffer it writes: mask 1 goes to
                    // fbb reading fba, mask 2 to fba reading fbb, and so on.
                    lastBufferIdx = (lastBufferIdx + 1) % 2;

                    if (lastBufferIdx == 0) {
                        lastFrameBuffer = fba;
                    } else {
                        lastFrameBuffer = fbb;
                    }

                    lastFrameBuffer.bind();
                    boundFb = lastFrameBuffer;
                    this.ogl.clearColor(0, 0, 0, 0);
                    this.ogl.clearColorDepthBuffer();


                    SUIMaskElement maskElement = this.maskElementList.get(x);
                    if (maskElement.circular != null) {
                        maskElement.circular.centerX = (int) (maskElement.getBoundingX() + maskElement.getBoundingW() / 2.0f);
                        maskElement.circular.centerY = (int) (maskElement.getBoundingY() + maskElement.getBoundingH() / 2.0f);
                    }
                    this.imageRenderer.render(maskElement, this.ogl, this.tmpViewMatrix, orthoMatrix, this.maskRenderInfo, false, maskElement.circular);//Rendering as a simple image, not as a mask

                    // Each mask is drawn through the previous result, so the masks combine, and
                    // the last buffer written holds the final mask.
                    this.maskRenderInfo.maskTexture = lastFrameBuffer.getColorTexture().instance;
                }


                // Reset the frame buffer
                if (lastFb != null) {
                    lastFb.bind();
                } else {
                    lastFrameBuffer.unbind();
                }


                // Render back this element masked
                listener.maskRender(element, this.ogl, lastViewMatrix, lastFrustumMatrix, this.maskRenderInfo, null);

            } catch (TextureException e) {
                // On failure the buffer bound last is released and the caller's frame buffer is
                // rebound, so later elements still draw into the right target; this element is not
                // drawn.
                e.printStackTrace();
                if (boundFb != null) {
                    boundFb.unbind();
                }
                if (lastFb != null) {
                    lastFb.bind();
                }
            }
        }
    }


}
