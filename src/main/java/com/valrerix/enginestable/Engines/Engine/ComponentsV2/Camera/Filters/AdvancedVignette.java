/*
 * Vignette filter drawn in two passes. The first pass renders the frame's color texture through
 * the vignette shader into the camera's shared filtersFBO. The second pass copies that result back
 * over the frame. Three values drive the shader: intensity, start and fade. An intensity at or
 * below zero skips both passes and leaves the frame untouched. Inspector sliders write these
 * fields; start and fade go through clamping setters, but intensity is stored as given.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterAdvancedVignette;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class AdvancedVignette extends Filter {
    public static final String SERIALIZED_NAME = "AdvancedVignette";

    /**
     * Hides Filter.run so toJAVARuntime can cache the FilterAdvancedVignette type.
     */
    FilterAdvancedVignette run;

    @Expose
    public float intensity = 0.8f;

    @Expose
    public float start = 0.7f;

    @Expose
    public float fade = 0.5f;

    /**
     * fsq is loaded with the vignette shader on the first preDraw. toCameraFSQ is loaded without a
     * named shader and is used only to copy filtersFBO back to the frame.
     */
    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    public AdvancedVignette() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context ctx, Camera sender) {
        List<InsEntry> inspectorList = new LinkedList<>();

        inspectorList.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // A null value from the inspector is ignored and the current intensity is kept.
                if (value != null) {
                    intensity = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + intensity);
            }
        }, "Intensity ", InsEntry.Type.SLFloatSlider, 0f, 1f, 0f));

        inspectorList.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    setStart(value.float_value);
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + start);
            }
        }, "Start ", InsEntry.Type.SLFloatSlider, 0f, 2f, 0f));

        inspectorList.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    setFade(value.float_value);
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + fade);
            }
        }, "Fade ", InsEntry.Type.SLFloatSlider, 0f, 2f, 0f));

        return inspectorList;
    }

    @Override
    public void preDraw(FrameBuffer frame, Camera sender) {
        super.preDraw(frame, sender);

        // Returning before any binding means a zero intensity costs no GPU work.
        if (intensity <= 0) {
            return;
        }

        // filtersFBO belongs to the camera and is shared by the filters that use it; it is created
        // at the frame's active size the first time any of them needs it, and later bind calls are
        // given the current active size.
        if (sender.filtersFBO == null) {
            sender.filtersFBO = new FrameBuffer(frame.getActiveWidth(), frame.getActiveHeight());
        }

        sender.filtersFBO.bind(frame.getActiveWidth(), frame.getActiveHeight());
        // depth buffer bit
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/vignette");
        }

        int program = fsq.getProgram();
        OGLES.glUseProgram(program);
        int locationL = OGLES.glGetUniformLocation(program, "u_options");
        // The shader receives (intensity, start/2, (start+fade)/2); with the defaults 0.8, 0.7 and
        // 0.5 this sends (0.8, 0.35, 0.6).
        OGLES.glUniform3f(locationL, intensity, start/2f, (start+fade)/2f);

        sender.filtersFBO.setNormalBlend();
        fsq.draw(frame.getColorTexture(), 1f, 1f, 0f, 0f);

        // The vignette result lives in filtersFBO at this point, so it must be copied back for the
        // camera's frame to show it.
        drawToCamera(frame, sender);
    }

    /**
     * Rebinds the frame and draws the filtersFBO texture over it; it must run after the vignette
     * pass has filled filtersFBO.
     */
    private void drawToCamera(FrameBuffer frame, Camera sender) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        frame.bind();
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(sender.filtersFBO.getColorTexture(), 1f, 1f, 0f, 0f);
    }

    @Override
    public FilterAdvancedVignette toJAVARuntime() {
        if (run == null) {
            run = new FilterAdvancedVignette(this);
        }

        return run;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getStart() {
        return start;
    }

    /**
     * Keeps start between 0 and 2, the same range as the Start slider; for example, 2.5 is stored
     * as 2.
     */
    public void setStart(float start) {
        this.start = Mathf.clamp(0f, start, 2f);
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        // Fade is limited to 0..2 in the same way as start.
        this.fade = Mathf.clamp(0f, fade, 2f);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
