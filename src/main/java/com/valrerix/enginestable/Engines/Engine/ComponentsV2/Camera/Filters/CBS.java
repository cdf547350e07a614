/*
 * Applies a contrast, brightness and saturation shader pass to a camera's rendered image. Three
 * exposed floats are edited through inspector sliders and are uploaded as uniforms every frame.
 * preDraw renders the source buffer's color texture through the shader into the camera's shared
 * filtersFBO. drawToCamera then rebinds the source buffer and draws filtersFBO's color back into
 * it, so the buffer ends up holding the filtered image. Both quads and the runtime wrapper are
 * created the first time they are needed and reused afterwards.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterCBS;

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

public class CBS extends Filter {

    public static final String SERIALIZED_NAME = "CBS";

    /**
     * Runtime wrapper, created on the first toJAVARuntime call and returned on every later call.
     */
    FilterCBS run;


    @Expose
    public float contrast = 1.0f;
    @Expose
    public float brightness = .1f;
    @Expose
    public float saturation = 1.0f;

    /**
     * Quad bound to the cbs filter shader, loaded on the first preDraw.
     */
    private FSQ fsq = null;


    /**
     * Quad loaded without a filter shader path, used only to write filtersFBO back into the source
     * buffer.
     */
    private FSQ toCameraFSQ = null;

    public CBS() {
        super("CBS");
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> list = new LinkedList<>();

        // Each entry pairs a setter that ignores a null Variable with a getter that formats the
        // current value by string concatenation, so 1.0f becomes "1.0".
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    contrast = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", contrast + "");
            }
        }, "Contrast ", InsEntry.Type.SLFloatSlider, 0, 2, 0));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    brightness = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", brightness + "");
            }
        }, "Brightness ", InsEntry.Type.SLFloatSlider, 0, 2, 0));

        // Saturation accepts -3 to 3, a wider and signed range compared with the 0 to 2 of
        // contrast and brightness.
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    saturation = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", saturation + "");
            }
        }, "Saturation ", InsEntry.Type.SLFloatSlider, -3, 3, 0));

        return list;
    }

    @Override
    public void preDraw(FrameBuffer buffer, Camera camera) {
        super.preDraw(buffer, camera);

        // filtersFBO belongs to the camera and is shared, so whichever filter runs first creates
        // it at the buffer's active size.
        if (camera.filtersFBO == null) {
            camera.filtersFBO = new FrameBuffer(buffer.getActiveWidth(), buffer.getActiveHeight());
        }

        // Bound with the source buffer's active size each frame, and only depth is cleared before
        // drawing.
        camera.filtersFBO.bind(buffer.getActiveWidth(), buffer.getActiveHeight());

        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {
            fsq = new FSQ();

            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/cbs");
        }

        int program = fsq.getProgram();

        // The program must be current before the glUniform1f calls, because they set uniforms on
        // the program in use.
        OGLES.glUseProgram(program);

        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "u_con"), contrast);
        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "u_bri"), brightness);
        OGLES.glUniform1f(OGLES.glGetUniformLocation(program, "u_sat"), saturation);

        camera.filtersFBO.setNormalBlend();
        // Samples the source buffer's color texture while writing into filtersFBO; 1, 1, 0, 0 fill
        // the slots where Custom passes the camera's scaled width, height and position.
        fsq.draw(buffer.getColorTexture(), 1, 1, 0, 0);

        // Puts the filtered image back into buffer, so it does not stay only in filtersFBO.
        drawToCamera(buffer, camera);
    }

    private void drawToCamera(FrameBuffer buffer, Camera camera) {
        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();

            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        // Rebinding the source buffer moves output away from filtersFBO, so the quad does not draw
        // into the texture it samples.
        buffer.bind();

        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        toCameraFSQ.draw(camera.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    @Override
    public FilterCBS toJAVARuntime() {
        if (run == null)
            run = new FilterCBS(this);

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
