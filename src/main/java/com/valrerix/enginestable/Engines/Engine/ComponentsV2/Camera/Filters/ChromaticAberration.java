/*
 * Renders a chromatic aberration shader pass over a camera's image, controlled by a single exposed
 * intensity value. preDraw draws the source buffer's color texture through the shader into the
 * camera's shared filtersFBO. It also passes the buffer's active size and a scaled intensity as
 * uniforms. drawToCamera then rebinds the source buffer and draws filtersFBO's color back into it.
 * The shader quad is released in onDestroy and is loaded again by a later preDraw.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterChromaticAberration;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class ChromaticAberration extends Filter {

    public static final String SERIALIZED_NAME = "ChromaticAberration";

    /**
     * Cached runtime wrapper, built on the first toJAVARuntime call.
     */
    FilterChromaticAberration run;


    @Expose
    public float intensity = 1.0f;

    /**
     * Shader quad, nulled in onDestroy so the next preDraw reloads it.
     */
    private FSQ fsq = null;


    private FSQ toCameraFSQ = null;

    public ChromaticAberration() {
        super("ChromaticAberration");
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> list = new LinkedList<>();

        // Uses an SLFloat entry without the min and max arguments that the slider entries in the
        // other filters pass, and ignores a null Variable on set.
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    intensity = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", intensity + "");
            }
        }, "Intensity", InsEntry.Type.SLFloat));


        return list;
    }

    @Override
    public void preDraw(FrameBuffer buffer, Camera camera) {
        super.preDraw(buffer, camera);

        if (fsq == null) {
            fsq = new FSQ();

            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/chromaticAberration");
        }

        // Shared with the other filters on the camera and created here only if none has made it
        // yet.
        if (camera.filtersFBO == null){
            camera.filtersFBO = new FrameBuffer(buffer.getActiveWidth(), buffer.getActiveHeight());
        }


        // Binds at the source buffer's active size and clears only depth.
        camera.filtersFBO.bind(buffer.getActiveWidth(), buffer.getActiveHeight());
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        int program = fsq.getProgram();

        OGLES.glUseProgram(program);

        int u_size = OGLES.glGetUniformLocation(program, "u_size");

        // glGetUniformLocation returns -1 for a uniform the program does not use, so each upload
        // is skipped in that case.
        if (u_size >= 0){
            // Size in pixels, for example 1920 by 1080, handed to the shader as a vec2.
            OGLES.glUniform2f(u_size, buffer.getActiveWidth(), buffer.getActiveHeight());
        }

        int u_intensity = OGLES.glGetUniformLocation(program, "u_intensity");

        if (u_intensity >= 0){
            // Divided by 100, so the default 1.0 reaches the shader as 0.01 and 50 reaches it as
            // 0.5.
            OGLES.glUniform1f(u_intensity, intensity / 100);
        }

        // Sets normal blending through BlendUtils, where CBS and Contrast call it on filtersFBO.
        BlendUtils.setNormalBlend();

        fsq.draw(buffer.getColorTexture(), 1, 1, 0, 0);


        drawToCamera(buffer, camera);
    }

    private void drawToCamera(FrameBuffer buffer, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();

            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        // Switching back to buffer before drawing keeps the quad from writing into filtersFBO
        // while sampling it.
        buffer.bind();

        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the shader program and clears the reference so the quad is rebuilt if the filter
        // draws again.
        if (fsq != null){
            fsq.destroyProgram();
            fsq = null;
        }
    }

    @Override
    public FilterChromaticAberration toJAVARuntime() {
        if (run == null)
            run = new FilterChromaticAberration(this);

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
