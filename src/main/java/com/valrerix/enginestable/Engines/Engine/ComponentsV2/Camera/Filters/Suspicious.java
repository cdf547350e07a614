/*
 * Blends a fixed texture into the camera image after the scene is drawn, using a blend that
 * multiplies by the destination color. The texture and the quad load lazily on the first posDraw
 * and are reused. color is the only field exposed to Gson. The inspector slider reads and writes
 * color's float alpha through Mathf.rangeConverter. posDraw sets its own blend function for the
 * draw and restores normal blending afterwards.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterSuspicious;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class Suspicious extends Filter {
    public static final String SERIALIZED_NAME = "Suspicious";
    /**
     * Static and shared by all instances. A change affects only instances whose filterTexture has
     * not been loaded yet.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/suspicious.jpg";
    public TextureInstance filterTexture;

    public FSQ fsq = null;
    @Expose
    public ColorINT color = new ColorINT(50, 255, 255, 255);

    public Suspicious() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context activity, Camera contextCamera) {

        List<InsEntry> entries = new LinkedList<>();

        // set maps the slider range 0 to 1 onto alpha 0 to 0.8, and get maps 0 to 0.8 back onto 0
        // to 1, so the inspector shows the value it wrote. With a linear conversion, a slider
        // value of 0.5 stores alpha 0.4 and reads back as 0.5. A null input is ignored.
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {

                if (value != null) {

                    color.setFAlpha(Mathf.rangeConverter(value.float_value, 0, 1, 0, 0.8f));

                }

            }

            @Override
            public Variable get() {

                return new Variable("", Mathf.rangeConverter(color.getFAlpha(), 0, 0.8f, 0, 1) + "");

            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        return entries;
    }

    @Override
    public void posDraw(FrameBuffer fb, Camera camera) {
        super.posDraw(fb, camera);

        if (filterTexture == null) filterTexture = TextureManager.tryLoadTexture(filterTextureAddress);

        // The overlay is skipped while the texture is not renderable, and the check repeats on
        // every posDraw.
        if (filterTexture.isRenderable()) {

            if (fsq == null) {

                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");

            }

            // Result = src·dst +
            // dst·(1 − srcAlpha). Example: dst 0.8, src 0.25 and alpha 0.5 give 0.2 + 0.4 = 0.6.
            OGLES.glBlendFunc(OGLES.GL_DST_COLOR, OGLES.GL_ONE_MINUS_SRC_ALPHA);
            fsq.draw(
                    filterTexture,
                    color,
                    camera.getScaledRectWidth(),
                    camera.getScaledRectHeight(),
                    camera.getScaledRectPosX(),
                    camera.getScaledRectPosY(),
                    null
            );
            // Without this reset, the DST_COLOR blend would carry over into later draws.
            fb.setNormalBlend();

        }
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    FilterSuspicious run;

    @Override
    public FilterSuspicious toJAVARuntime() {

        if (run == null) {

            run = new FilterSuspicious(this);

        }

        return run;
    }
}
