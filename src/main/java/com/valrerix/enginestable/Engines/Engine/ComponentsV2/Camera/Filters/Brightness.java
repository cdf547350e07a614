/*
 * Brightness filter using the same two passes as AdvancedVignette. It renders the frame through
 * the brightness shader into the camera's shared filtersFBO, passing strength as a uniform, then
 * copies the result back over the frame. Unlike the vignette, it has no early exit, so it runs on
 * every preDraw whatever the strength.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterBrightness;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class Brightness extends Filter {

    public static final String SERIALIZED_NAME = "Brightness";

    /**
     * Hides Filter.run so toJAVARuntime can cache the FilterBrightness type.
     */
    FilterBrightness run;

    /**
     * Sent to the shader as u_strength. The inspector slider spans 0 to 2, but the field itself is
     * not clamped.
     */
    @Expose
    public float strength = 0.1f;

    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    public Brightness() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context ctx, Camera sender) {
        List<InsEntry> inspectorList = new LinkedList<>();

        inspectorList.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    strength = value.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + strength);
            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0f, 2f, 0f));

        return inspectorList;
    }

    @Override
    public void preDraw(FrameBuffer frame, Camera sender) {
        super.preDraw(frame, sender);

        // filtersFBO is shared with the other filters that use it, and is created at the frame's
        // active size only if no filter has created it yet.
        if (sender.filtersFBO == null) {
            sender.filtersFBO = new FrameBuffer(frame.getActiveWidth(), frame.getActiveHeight());
        }

        sender.filtersFBO.bind(frame.getActiveWidth(), frame.getActiveHeight());
        // depth buffer bit
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/brightness");
        }

        // fsq is loaded with the brightness shader on the first preDraw, so getProgram here
        // returns that shader's program.
        int program = fsq.getProgram();
        OGLES.glUseProgram(program);
        int locationL = OGLES.glGetUniformLocation(program, "u_strength");
        OGLES.glUniform1f(locationL, strength);

        sender.filtersFBO.setNormalBlend();
        fsq.draw(frame.getColorTexture(), 1f, 1f, 0f, 0f);

        // The adjusted image is still in filtersFBO here, so it must be copied back for the
        // camera's frame to show it.
        drawToCamera(frame, sender);
    }

    /**
     * Rebinds the frame and draws the filtersFBO texture over it, using a plain full-screen quad
     * that is loaded the first time it is needed.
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
    public FilterBrightness toJAVARuntime() {
        if (run == null) {
            run = new FilterBrightness(this);
        }

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

}
