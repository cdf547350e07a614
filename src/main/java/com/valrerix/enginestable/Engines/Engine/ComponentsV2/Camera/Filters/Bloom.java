/*
 * Bloom filter. It renders the frame at reduced resolution through a bloom shader into its own
 * frameBuffer, then adds that image onto the frame with additive blending. size and intensity
 * reach the shader as a uniform on every frame. directions and quality are instead spliced into
 * the fragment shader text, so changing either value rebuilds the shader code on the next preDraw.
 * onDestroy deletes the buffer and shader program so a later preDraw starts afresh.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterBloom;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class Bloom extends Filter {
    public static final String SERIALIZED_NAME = "Bloom";

    FilterBloom run;

    /**
     * Fraction of the frame's active size used for the bloom buffer; lower values mean fewer
     * pixels to process.
     */
    @Expose
    public float resolution = 0.1f;

    @Expose
    public float size = 1f;

    @Expose
    public float intensity = 1f;

    /**
     * directions and quality are written into the shader source as text. Float concatenation turns
     * 4 into "4.0;", so the placeholder becomes 4.0 followed by a semicolon.
     */
    @Expose
    public float directions = 4;

    @Expose
    public float quality = 4;

    /**
     * This buffer is owned by this filter rather than shared through the camera; it is deleted and
     * nulled in onDestroy.
     */
    public FrameBuffer frameBuffer = null;

    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    /**
     * These fields remember which directions and quality are baked into the current shader code;
     * they are transient, so they are not saved and are refilled when the shader is first built.
     */
    private transient float loadedDirections;
    private transient float loadedQuality;

    public Bloom() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context ctx, Camera sender) {
        List<InsEntry> entries = new LinkedList<>();

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    resolution = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + resolution);
            }
        }, "Resolution ", InsEntry.Type.SLFloatSlider, 0f, 1f, 0f));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    intensity = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + intensity);
            }
        }, "Intensity ", InsEntry.Type.SLFloatSlider, 0f, 10f, 0f));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    size = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + size);
            }
        }, "Size ", InsEntry.Type.SLFloatSlider, 0f, 10f, 0f));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    directions = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + directions);
            }
        }, "Directions ", InsEntry.Type.SLFloatSlider, 1f, 64f, 0f));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    quality = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + quality);
            }
        }, "Quality ", InsEntry.Type.SLFloatSlider, 1f, 16f, 0f));

        return entries;
    }

    @Override
    public void preDraw(FrameBuffer frame, Camera sender) {
        super.preDraw(frame, sender);

        // For example, a 1920x1080 frame at resolution 0.1 gives 192x108. A resolution of 0 would
        // give 0x0, which clampMin raises to 2x2.
        int w = (int) (frame.getActiveWidth()*resolution);
        int h = (int) (frame.getActiveHeight()*resolution);

        w = Mathf.clampMin(2, w);
        h = Mathf.clampMin(2, h);

        // The buffer is created at the first size that is computed; every later frame passes the
        // current w and h to bind.
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(w, h);
        }

        frameBuffer.bind(w, h);

        BlendUtils.setNormalBlend();
        // This must run before getProgram so that the program in use matches the current
        // directions and quality.
        updateFSQ();

        int program = fsq.getProgram();
        OGLES.glUseProgram(program);

        int optionsLoc = OGLES.glGetUniformLocation(program, "u_options");
        // Size is divided by 50 before it is sent, so the default of 1 reaches the shader as 0.02,
        // alongside the raw intensity.
        OGLES.glUniform2f(optionsLoc, size/50f, intensity);

        // depth and color buffer bits
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        fsq.draw(frame.getColorTexture(), null, 1f, 1f, 0f, 0f, null, true, program);

        // Registers the bloom texture with SceneRenderer's debug list.
        SceneRenderer.addDebug(frameBuffer.getColorTexture());
        OGLES.glUseProgram(0);

        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        // Additive blending adds the bloom onto the colors already in the frame instead of
        // replacing them. Normal blending is set again afterwards so that later drawing is not
        // additive.
        frame.bind();
        BlendUtils.setAdditiveBlend();
        toCameraFSQ.draw(frameBuffer.getColorTexture(), 1f, 1f, 0f, 0f);
        BlendUtils.setNormalBlend();
    }

    /**
     * On the first call this loads the bloom shader, swaps in a clone of its code and fills both
     * placeholders. It then calls destroyProgram after the edit and records the baked values. On
     * later calls it only rebuilds when a value differs from what was baked in.
     */
    private void updateFSQ() {
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/bloom");
            fsq.shaderCode = fsq.shaderCode.clone();
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));
            loadedDirections = directions;
            loadedQuality = quality;
            fsq.destroyProgram();
        }

        // For example, moving the Directions slider from 4 to 8 makes the next preDraw destroy the
        // program and reload the base bloom code from the shader manager. The placeholder is then
        // filled with "8.0;" on a fresh clone. It has to start again from the base code, because
        // the old clone no longer contains the placeholder.
        if (loadedDirections != directions || loadedQuality != quality) {
            fsq.destroyProgram();
            fsq.shaderCode = Engine.graphicsEngine.shaderManager.getShaderV2("Engine/FSQPos/bloom").clone();
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode().replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));
            loadedDirections = directions;
            loadedQuality = quality;
        }
    }

    /**
     * Both references are nulled after release, so if the filter is used again, preDraw and
     * updateFSQ recreate them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (frameBuffer != null) {
            frameBuffer.delete();
            frameBuffer = null;
        }

        if (fsq != null) {
            fsq.destroyProgram();
            fsq = null;
        }
    }

    @Override
    public FilterBloom toJAVARuntime() {
        if (run == null) {
            run = new FilterBloom(this);
        }

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
