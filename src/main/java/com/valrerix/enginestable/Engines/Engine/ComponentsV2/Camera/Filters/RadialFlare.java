/*
 * Runs a radial flare shader over the camera's rendered color. preDraw draws fb's color texture
 * through the shader into the camera's filtersFBO. drawToCamera then draws that result back over
 * fb with a plain quad, so each frame needs both steps in that order. Three exposed floats feed
 * the shader's u_options uniform and can be edited through the inspector or the accessors. Both
 * quads are built lazily on first use, and onDestroy releases the shader quad's program.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterRadialFlare;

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

public class RadialFlare extends Filter {
    public static final String SERIALIZED_NAME = "RadialFlare";

    @Expose
    public float radialLength = 0.95f;

    /**
     * Sent as the second component of u_options.
     */
    @Expose
    public float imageBrightness = 9.0f;

    /**
     * Sent as the third component of u_options.
     */
    @Expose
    public float flareBrightness = 4.5f;

    /**
     * Draws through the radial flare shader into filtersFBO. It is built on the first preDraw.
     */
    private FSQ fsq = null;
    /**
     * Quad loaded without a shader path. It copies filtersFBO back into the camera's framebuffer.
     */
    private FSQ toCameraFSQ = null;

    public RadialFlare() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context activity, Camera contextCamera) {

        List<InsEntry> entries = new LinkedList<>();

        // Each of the three entries returns its field as a string and writes float_value back. A
        // null value is ignored, and no range limit is applied.
        entries.add(
                new InsEntry(
                        new InsEntryCallBack() {
                            @Override
                            public void set(Variable value) {

                                if (value != null) {

                                    radialLength = value.float_value;

                                }

                            }

                            @Override
                            public Variable get() {

                                return new Variable("", radialLength + "");

                            }
                        },
                        "Radial Length",
                        InsEntry.Type.SLFloat
                )
        );

        entries.add(
                new InsEntry(
                        new InsEntryCallBack() {
                            @Override
                            public void set(Variable value) {

                                if (value != null) {

                                    imageBrightness = value.float_value;

                                }

                            }

                            @Override
                            public Variable get() {

                                return new Variable("", imageBrightness + "");

                            }
                        },
                        "Image Brightness",
                        InsEntry.Type.SLFloat
                )
        );

        entries.add(
                new InsEntry(
                        new InsEntryCallBack() {
                            @Override
                            public void set(Variable value) {

                                if (value != null) {

                                    flareBrightness = value.float_value;

                                }

                            }

                            @Override
                            public Variable get() {

                                return new Variable("", flareBrightness + "");

                            }
                        },
                        "Flare Brightness",
                        InsEntry.Type.SLFloat
                )
        );

        return entries;
    }

    @Override
    public void preDraw(FrameBuffer fb, Camera camera) {
        super.preDraw(fb, camera);

        // filtersFBO belongs to the camera, so other filters on that camera, such as Saturation,
        // reuse the same buffer. It is created at fb's active size the first time any of them
        // needs it.
        if (camera.filtersFBO == null) {

            camera.filtersFBO = new FrameBuffer(fb.getActiveWidth(), fb.getActiveHeight());

        }
        camera.filtersFBO.bind(fb.getActiveWidth(), fb.getActiveHeight());
        // Only depth is cleared. The full-screen quad replaces the
        // color.
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        if (fsq == null) {

            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/radialFlare");

        }

        // The program must be current before glUniform3f, because uniform values are set on the
        // program in use.
        int program = fsq.getProgram();
        OGLES.glUseProgram(program);
        int u_options = OGLES.glGetUniformLocation(program, "u_options");
        // glGetUniformLocation returns -1 when the shader has no active u_options, and the upload
        // is then skipped. With the defaults, the vector sent is (0.95, 9, 4.5).
        if (u_options >= 0) {

            OGLES.glUniform3f(u_options, radialLength, imageBrightness, flareBrightness);

        }

        camera.filtersFBO.setNormalBlend();
        // Samples fb's color while writing into filtersFBO, so the shader never reads the target
        // it is drawing into.
        fsq.draw(
                fb.getColorTexture(),
                1.0f,
                1.0f,
                0, 0
        );

        // Without this copy back, the flare would stay in filtersFBO and never reach fb.
        drawToCamera(fb, camera);
    }

    /**
     * Binds fb again and draws filtersFBO's color texture over it with the separate plain quad.
     */
    private void drawToCamera(FrameBuffer fb, Camera camera) {
        if (toCameraFSQ == null) {

            toCameraFSQ = new FSQ();
            toCameraFSQ.load("Engine/Primitives/Models/fsq.obj");

        }

        fb.bind();
        // Only depth is cleared. The full-screen quad replaces the
        // color.
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);
        toCameraFSQ.draw(
                camera.filtersFBO.getColorTexture(),
                1.0f,
                1.0f,
                0, 0
        );
    }

    /**
     * None of the accessors validates its value. New values take effect on the next preDraw, when
     * u_options is uploaded again.
     */
    public float getRadialLength() {
        return radialLength;
    }

    public void setRadialLength(float radialLength) {
        this.radialLength = radialLength;
    }

    public float getImageBrightness() {
        return imageBrightness;
    }

    public void setImageBrightness(float imageBrightness) {
        this.imageBrightness = imageBrightness;
    }

    public float getFlareBrightness() {
        return flareBrightness;
    }

    public void setFlareBrightness(float flareBrightness) {
        this.flareBrightness = flareBrightness;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the flare quad's program is released here. The field is cleared so that a later
        // preDraw builds a new quad.
        if (fsq != null) {

            fsq.destroyProgram();
            fsq = null;

        }

    }

    FilterRadialFlare run;

    @Override
    public FilterRadialFlare toJAVARuntime() {

        if (run == null) {

            run = new FilterRadialFlare(this);

        }

        return run;
    }
}
