/*
 * Draws a fixed vignette texture over the camera image after the scene is drawn, tinted and faded
 * by color. The texture and the quad load lazily on the first posDraw. color is the only field
 * exposed to Gson, and its float alpha is the inspector's Strength. posDraw sets no blend mode
 * itself, so the draw uses whatever blending fb has at that moment. Drawing is skipped when the
 * alpha is zero.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterVignette;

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
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class Vignette extends Filter {
    public static final String SERIALIZED_NAME = "Vignette";
    /**
     * Static and shared by all instances. A change affects only instances that have not yet loaded
     * filterTexture.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/vignette.png";

    public TextureInstance filterTexture;

    @Expose
    public ColorINT color = new ColorINT(100, 255, 255, 255);

    public FSQ fsq = null;

    public Vignette() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context activity, Camera contextCamera) {

        List<InsEntry> entries = new LinkedList<>();

        // The slider from 0 to 1 writes straight into color's float alpha. A null input is
        // ignored.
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

        // Both conditions must hold, so a Strength of 0 costs no draw call. For example, alpha 0.0
        // skips the draw while 0.01 draws. A texture that is not yet renderable is checked again
        // on the next posDraw.
        if (filterTexture.isRenderable() && color.getFAlpha() > 0) {

            if (fsq == null) {

                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");

            }

            fsq.draw(
                    filterTexture,
                    color,
                    camera.getScaledRectWidth(),
                    camera.getScaledRectHeight(),
                    camera.getScaledRectPosX(),
                    camera.getScaledRectPosY(),
                    null
            );

        }
    }

    FilterVignette run;

    @Override
    public FilterVignette toJAVARuntime() {

        if (run == null) {

            run = new FilterVignette(this);

        }

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
