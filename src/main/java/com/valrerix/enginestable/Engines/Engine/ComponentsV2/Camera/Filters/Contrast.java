/*
 * Applies a contrast shader pass with a single strength value to a camera's image. preDraw binds
 * the camera's shared filtersFBO and renders the source buffer's color texture through the
 * contrast shader, passing strength as a uniform. drawToCamera then rebinds the source buffer and
 * draws filtersFBO's color back, leaving the result in the buffer. The quads and the runtime
 * wrapper are built on first use.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterContrast;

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

public class Contrast extends Filter {

    public static final String SERIALIZED_NAME = "Contrast";

    FilterContrast run;


    /**
     * Slider range is 0 to 2, and the value is sent unchanged to u_strength every frame.
     */
    @Expose
    public float strength = 1.0f;

    private FSQ fsq = null;


    private FSQ toCameraFSQ = null;

    public Contrast() {
        super("Contrast");
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> list = new LinkedList<>();

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    strength = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", strength + "");
            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0, 2, 0));

        return list;
    }

    @Override
    public void preDraw(FrameBuffer buffer, Camera camera) {
        super.preDraw(buffer, camera);

        // Created on the camera at the buffer's active size, and any filter in the chain may be
        // the one that creates it.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(buffer.getActiveWidth(), buffer.getActiveHeight());
        }

        camera.filtersFBO.bind(buffer.getActiveWidth(), buffer.getActiveHeight());

        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        // Loaded after the bind, and only on the first frame.
        if (fsq == null) {
            fsq = new FSQ();

            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/contrast");
        }

        int program = fsq.getProgram();

        // The program must be current before its uniform is set.
        OGLES.glUseProgram(program);

        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "u_strength"), strength);

        camera.filtersFBO.setNormalBlend();
        fsq.draw(buffer.getColorTexture(), 1, 1, 0, 0);

        // Copies the filtered image back so that buffer, and not only filtersFBO, holds it.
        drawToCamera(buffer, camera);
    }

    private void drawToCamera(FrameBuffer buffer, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();

            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        // Rebinding buffer first keeps the quad from drawing into the texture it reads.
        buffer.bind();

        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    /**
     * Returns one cached wrapper per filter instance.
     */
    @Override
    public FilterContrast toJAVARuntime() {
        if (run == null)
            run = new FilterContrast(this);

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
