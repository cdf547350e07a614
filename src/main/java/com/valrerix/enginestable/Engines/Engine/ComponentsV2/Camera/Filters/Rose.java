/*
 * Adds a fixed texture on top of the camera image after the scene is drawn, using additive
 * blending so the image can only get brighter. The texture and the quad load lazily on the first
 * posDraw and are then reused. color is the only field exposed to Gson, and its float alpha is the
 * inspector's Strength. posDraw switches the blend mode for its single draw and resets it to
 * normal before returning.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterRose;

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
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class Rose extends Filter {
    public static final String SERIALIZED_NAME = "Rose";
    /**
     * Static and shared by all instances. A change affects only instances that have not yet loaded
     * filterTexture.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/rose.jpg";
    public TextureInstance filterTexture;

    public FSQ fsq = null;
    @Expose
    public ColorINT color = new ColorINT(80, 255, 255, 255);

    public Rose() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context activity, Camera contextCamera) {

        List<InsEntry> entries = new LinkedList<>();

        // Strength maps from 0 to 1 directly onto color's float alpha, which scales the additive
        // contribution. A null input is ignored.
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {

                if (value != null) {

                    color.setFAlpha(value.float_value);

                }

            }

            @Override
            public Variable get() {

                return new Variable("", color.getFAlpha() + "");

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

            // Additive blending: the texture,
            // scaled by its alpha, is added to the pixel, so it can only brighten. Example: an
            // effective alpha of 0.5 and a texel of 0.4 over a pixel of 0.3 gives 0.5.
            OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);
            fsq.draw(
                    filterTexture,
                    color,
                    camera.getScaledRectWidth(),
                    camera.getScaledRectHeight(),
                    camera.getScaledRectPosX(),
                    camera.getScaledRectPosY(),
                    null
            );
            // Resets blending so that draws after this filter are not additive.
            fb.setNormalBlend();

        }
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    FilterRose run;

    @Override
    public FilterRose toJAVARuntime() {

        if (run == null) {

            run = new FilterRose(this);

        }

        return run;
    }
}
