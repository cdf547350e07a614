/*
 * Adjusts the saturation of the camera image by rendering it through a saturation shader driven by
 * strength. preDraw draws fb's color into the camera's shared filtersFBO using that shader.
 * drawToCamera then draws the result back over fb with a plain quad, so both steps must run, in
 * that order. The inspector shows strength on a slider from -3 to 3, and both quads are built on
 * first use.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterSaturation;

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

public class Saturation extends Filter {
    public static final String SERIALIZED_NAME = "Saturation";
    @Expose
    public float strength = 1;
    private FSQ fsq = null;
    private FSQ toCameraFSQ = null;

    public Saturation() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context activity, Camera contextCamera) {

        List<InsEntry> entries = new LinkedList<>();

        entries.add(
                new InsEntry(
                        new InsEntryCallBack() {
                            @Override
                            public void set(Variable value) {

                                if (value != null) {

                                    strength = value.float_value;

                                }

                            }

                            @Override
                            public Variable get() {

                                return new Variable("", strength + "");

                            }
                        },
                        "Strength ",
                        InsEntry.Type.SLFloatSlider,
                        -3,
                        3,
                        0
                )
        );

        return entries;
    }

    @Override
    public void preDraw(FrameBuffer fb, Camera camera) {
        super.preDraw(fb, camera);

        // The buffer is shared with other filters on the same camera. It is created at fb's active
        // size the first time it is needed.
        if (camera.filtersFBO == null) {

            camera.filtersFBO = new FrameBuffer(fb.getActiveWidth(), fb.getActiveHeight());

        }
        camera.filtersFBO.bind(fb.getActiveWidth(), fb.getActiveHeight());
        // Only depth is cleared. The color is overwritten by the
        // full-screen quad.
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {

            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/saturation");

        }

        int program = fsq.getProgram();
        // The program must be in use before glUniform1f. If the shader lacks u_strength, the
        // location is -1, and OpenGL silently ignores uploads to -1.
        OGLES.glUseProgram(program);
        int u_strength = OGLES.glGetUniformLocation(program, "u_strength");
        OGLES.glUniform1f(u_strength, strength);

        camera.filtersFBO.setNormalBlend();
        // Samples fb while writing into filtersFBO, so the shader never reads its own render
        // target.
        fsq.draw(
                fb.getColorTexture(),
                1.0f,
                1.0f,
                0, 0
        );

        drawToCamera(fb, camera);
    }

    /**
     * Copies the processed image back into fb. Without this step the saturated result would stay
     * in filtersFBO.
     */
    private void drawToCamera(FrameBuffer fb, Camera camera) {

        if (toCameraFSQ == null) {

            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");

        }

        fb.bind();
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(
                camera.filtersFBO.getColorTexture(),
                1.0f,
                1.0f,
                0, 0
        );
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    FilterSaturation run;

    @Override
    public FilterSaturation toJAVARuntime() {

        if (run == null) {

            run = new FilterSaturation(this);

        }

        return run;
    }
}
