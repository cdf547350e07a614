/*
 * Base class for full-screen post passes. It holds the scene renderer, the GBuffer and SBuffer
 * targets, the screen size and a Rect whose values are passed to every bind. It also offers
 * helpers that create, bind and clear framebuffers and that draw quads or vertices through the
 * scene renderer. internalPrepareRender must run before the helpers: it stores the screen size
 * and, on its first call only, builds the fill and buffer clone passes and calls start. Subclasses
 * override start for one-time setup and render for per-frame work, using fillBuffer or cloneBuffer
 * to copy textures into targets.
 */
package com.valrerix.enginestable.Engines.Graphics.PostRenderers;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.PostProcessing;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;

import java.util.List;

public class PostRenderer {

    public SceneRenderer sceneRenderer;
    /**
     * GBuffer and SBuffer are assigned outside this class; DebugDirect reads the GBuffer color
     * texture and fills SBuffer.
     */
    public FrameBuffer GBuffer;
    public FrameBuffer SBuffer;
    public Camera camera;
    public final Rect rect = new Rect();

    /**
     * Both stay null until the first internalPrepareRender, so fillBuffer and cloneBuffer must not
     * be called before then.
     */
    private PostProcessing fillShader, bufferCloneShader;

    public int screenW, screenH;
    public void internalPrepareRender(SceneRenderer sceneRenderer, int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
        this.sceneRenderer = sceneRenderer;
        // Because of this guard, a later call with a scene renderer that has different templates
        // does not rebuild these passes.
        if (!started) {
            //Binds e códigos-fontes são encapsulados em RenderPass e Binders
            fillShader = PostProcessing.build(sceneRenderer.posTemplates.fill);
            bufferCloneShader = PostProcessing.build(sceneRenderer.posTemplates.bufferClone);
            start(sceneRenderer);
            started = true;
        }
    }
    private boolean started = false;

    public FrameBuffer createFrameBuffer(int width, int height, int format) {
        // Defaults to one color target plus a depth attachment.
        return createFrameBuffer(width, height, format, 1, true);
    }

    public FrameBuffer createFrameBuffer(int width, int height, int format, int colors) {
        return createFrameBuffer(width, height, format, colors, true);
    }

    /**
     * Binds the new buffer at its own size and clears it to transparent black, clearing depth only
     * when it has one. It then marks the buffer clear and unbinds to screenW and screenH, which
     * internalPrepareRender must already have set.
     */
    public FrameBuffer createFrameBuffer(int width, int height, int format, int colors, boolean depth) {
        FrameBuffer buffer = new FrameBuffer(width, height, format, colors, depth);
        buffer.bind(width, height, format);
        OGLES.glClearColor(0,0,0,0);
        if (depth) {
            OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        }else {
            OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT);
        }
        buffer.isClear = true;
        buffer.unbind(screenW, screenH);
        return buffer;
    }

    public void bind(FrameBuffer buffer) {
        // The Rect values set through setRect size the bind, not the buffer's own dimensions.
        buffer.bind(rect.w, rect.h, rect.renderPercentage);
    }

    public void bind(FrameBuffer buffer, float scale) {
        // The Rect percentage is scaled and truncated to an int. For example, renderPercentage 100
        // with scale 0.5 gives 50, and with scale 0.333 gives 33.
        buffer.bind(rect.w, rect.h, (int) (rect.renderPercentage * scale));
    }

    public void unbind(FrameBuffer buffer) {
        buffer.unbind(screenW, screenH);
    }

    public int bindGBufferHasInput(FrameBuffer GBuffer, ShaderAttributes shaderAttributes, int index) {
        return sceneRenderer.bindGBufferHasInput(GBuffer, shaderAttributes, index);
    }

    public void drawFSQ(ShaderAttributes shaderAttributes) {
        sceneRenderer.drawFSQ(shaderAttributes);
    }

    public VertexAttach bindVertex(ShaderAttributes sa, Vertex vertex) {
        return sceneRenderer.attachVertexAttributes(vertex, sa);
    }

    public void unbindVertex(VertexAttach attach) {
        sceneRenderer.dettachVertexAttributes(attach);
    }

    public void renderVertex(Vertex vertex/* Assume que o usuário já tenha chamado attach */) {
        sceneRenderer.renderVertex(vertex);
    }

    public void renderVertex(ShaderAttributes sa, Vertex vertex/* Este método assume que este será o unico vertices atachado */, float[] ModelMatrixStack) {
        sceneRenderer.renderVertex(sa, vertex, ModelMatrixStack);
    }

    /**
     * Redraws buffer from textureIn using the fill pass. The target is always bound, cleared and
     * unbound, so if prepareRender fails the buffer is left empty rather than stale.
     */
    public void fillBuffer(FrameBuffer buffer, TextureInstance textureIn) {
        bind(buffer);
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        RenderPass shader = fillShader.renderPass;
        ShaderBinder sm = fillShader.shaderBinder;
        if (shader.prepareRender()) {
            try {
                // A missing binder is thrown inside the try, so it is only printed and nothing is
                // drawn, but endRender still runs.
                if (sm == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                shader.bindShader();

                ShaderAttributes shaderAttributes = shader.getShaderAttributes();
                shader.getShaderCache();

                // A negative location means the shader has no such uniform, so the texture is left
                // unbound.
                if (shaderAttributes.u_textureIn >= 0) {
                    SceneRenderer.bindTexture(0, textureIn, shaderAttributes.u_textureIn);
                }
                drawFSQ(shaderAttributes);
            }catch (Exception|Error err) {
                err.printStackTrace();
            }

            shader.endRender();
        }
        unbind(buffer);
    }

    /**
     * Follows the same flow as fillBuffer, but samples both a color texture and a depth texture
     * into output.
     */
    public void cloneBuffer(FrameBuffer output, TextureInstance textureIn, TextureInstance depthIn) {
        bind(output);
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        RenderPass shader = bufferCloneShader.renderPass;
        ShaderBinder sm = bufferCloneShader.shaderBinder;
        if (shader.prepareRender()) {
            try {
                if (sm == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }
                shader.bindShader();

                ShaderAttributes shaderAttributes = shader.getShaderAttributes();
                shader.getShaderCache();

                // t holds the value bindTexture returned for the color input, and the depth
                // texture binds at that value; it stays 0 when the shader has no color input.
                int t = 0;
                if (shaderAttributes.u_textureIn >= 0) {
                    t = SceneRenderer.bindTexture(0, textureIn, shaderAttributes.u_textureIn);
                }
                if (shaderAttributes.u_depthIn >= 0) {
                    SceneRenderer.bindTexture(t, depthIn, shaderAttributes.u_depthIn);
                }
                drawFSQ(shaderAttributes);
            }catch (Exception|Error err) {
                err.printStackTrace();
            }

            shader.endRender();
        }
        unbind(output);
    }

    /**
     * Stored in rect and applied by every later bind call.
     */
    public void setRect(int x, int y, int percentage) {
        rect.set(x, y, percentage);
    }

    /**
     * Hook called once, from the first internalPrepareRender, after the fill and clone passes
     * exist.
     */
    public void start(SceneRenderer sceneRenderer){}

    /**
     * Per-frame hook with no default work; subclasses receive the camera matrices, lights,
     * renderables, material references and world, and do their drawing here.
     */
    public void render(
            SceneRenderer sceneRenderer,
            Camera camera,

            float[] projectionMatrix,
            float[] viewMatrix,
            float[] view3DMatrix,
            float[] cameraPos,

            List<Light> lights,
            List<HPOP> renderables,
            List<MaterialReference> refs,
            World world) {

    }

}
