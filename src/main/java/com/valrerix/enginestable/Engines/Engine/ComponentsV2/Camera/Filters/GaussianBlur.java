/*
 * Blurs the camera's rendered image. preDraw draws the frame buffer's color texture through a blur
 * shader into the camera's filtersFBO, then drawToCamera binds the frame buffer again and copies
 * that result back over it with a plain full-screen quad. Size and intensity reach the shader as a
 * single u_strength uniform. Directions and quality are written into the fragment source as
 * literal numbers, so changing either one rebuilds the shader code, and loadedDirections and
 * loadedQuality record which values the current source holds.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterGaussianBlur;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class GaussianBlur extends Filter {
    @Expose
    public float size = 1;

    @Expose
    public float intensity = 1;

    /**
     * Directions (slider 1..64) and quality (slider 1..16) are substituted into the shader text
     * rather than sent as uniforms.
     */
    @Expose
    public float directions = 4;

    @Expose
    public float quality = 6;


    /**
     * These fields are not serialized. They are set each time the placeholders are substituted,
     * and compared against the live settings every frame.
     */
    private transient float loadedDirections;
    private transient float loadedQuality;

    public GaussianBlur() {
        super(SERIALIZED_NAME);
    }

    private FSQ fsq = null;

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> inspector = new LinkedList<>();

        inspector.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    intensity = var.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", intensity + "");
            }
        }, "Intensity ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        inspector.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    size = var.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", size + "");
            }
        }, "Size ", InsEntry.Type.SLFloatSlider, 0, 32, 0));

        inspector.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    directions = var.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", directions + "");
            }
        }, "Directions ", InsEntry.Type.SLFloatSlider, 1, 64, 0));

        inspector.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    quality = var.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", quality + "");
            }
        }, "Quality ", InsEntry.Type.SLFloatSlider, 1, 16, 0));

        return inspector;
    }


    @Override
    public void preDraw(FrameBuffer frameBuffer, Camera c) {
        super.preDraw(frameBuffer, c);


        // The Size slider's maximum of 32 normalises the radius: size 16 with intensity 0.5 gives
        // 0.25, and size 32 with intensity 1 gives 1.
        float finalSize = (size * intensity) / 32f;

        // A size or intensity of zero or less skips both passes, leaving the frame buffer as it
        // was.
        if (finalSize <= 0) {
            return;
        }

        // The intermediate target belongs to the camera and is created at the frame buffer's
        // active size the first time. bind is still given the current active size every frame.
        if (c.filtersFBO == null) {
            c.filtersFBO = new FrameBuffer(frameBuffer.getActiveWidth(), frameBuffer.getActiveHeight());
        }

        c.filtersFBO.bind(frameBuffer.getActiveWidth(), frameBuffer.getActiveHeight());

        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        // On first use, the blur shader is loaded on a full-screen quad and its placeholders are
        // replaced on a clone of its shader code. A float concatenates with a decimal point, so
        // directions 4 becomes the text "4.0;".
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/blur");
            fsq.shaderCode = fsq.shaderCode.clone();

            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode()
                    .replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode()
                    .replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));

            // Recording the substituted values here stops the rebuild check below from firing on
            // the same frame.
            loadedDirections = directions;
            loadedQuality = quality;

            fsq.destroyProgram();
        }
        // Rebuild the shader when the directions or quality settings changed
        if (loadedDirections != directions || loadedQuality != quality) {
            fsq.destroyProgram();

            // The source is fetched fresh from the shader manager because the current copy has
            // already had its placeholders replaced, so the replace calls would find nothing to
            // change.
            fsq.shaderCode = Engine.graphicsEngine.shaderManager.getShaderV2("Engine/FSQPos/blur").clone();

            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode()
                    .replace("[DEFINED_GAUSSIAN_DIRECTIONS_CONFIG];", directions + ";"));
            fsq.shaderCode.setFragmentCode(fsq.shaderCode.getFragmentCode()
                    .replace("[DEFINED_GAUSSIAN_QUALITY_CONFIG];", quality + ";"));

            loadedDirections = directions;
            loadedQuality = quality;
        }

        int shaderProgram = fsq.getProgram();
        // glUniform writes to the program in use, so glUseProgram must come before the u_strength
        // upload.
        OGLES.glUseProgram(shaderProgram);
        OGLES.glUniform1f(OGLES.glGetUniformLocation(shaderProgram, "u_strength"), finalSize);

        c.filtersFBO.setNormalBlend();
        // The frame buffer's own color texture is the input, and the blurred result lands in
        // filtersFBO.
        fsq.draw(frameBuffer.getColorTexture(), 1, 1, 0, 0);
        // Without this copy-back, the blur would stay in filtersFBO and the camera's frame buffer
        // would be left unchanged.
        drawToCamera(frameBuffer, c);
    }

    /**
     * This plain quad is loaded without the blur shader and only copies the blurred image back.
     */
    private FSQ toCameraFSQ = null;

    private void drawToCamera(FrameBuffer frameBuffer, Camera c) {

        if (toCameraFSQ == null) {
            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");
        }

        // Rebinding the camera's frame buffer moves output away from filtersFBO before the copy.
        frameBuffer.bind();
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(c.filtersFBO.getColorTexture(), 1, 1, 0, 0);
    }

    FilterGaussianBlur run;

    @Override
    public FilterGaussianBlur toJAVARuntime() {
        // The wrapper is created on the first request, so later calls return the same
        // FilterGaussianBlur.
        if(run == null){
            run = new FilterGaussianBlur(this);
        }
        return run;
    }

    public static final String SERIALIZED_NAME = "GaussianBlur";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
