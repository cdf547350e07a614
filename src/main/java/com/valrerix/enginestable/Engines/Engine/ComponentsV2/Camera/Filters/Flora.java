/*
 * Overlays a fixed bundled texture on a camera's image, with the alpha of an exposed color acting
 * as strength. posDraw loads the texture once per instance from the static filterTextureAddress
 * and waits until it is renderable. It then draws the texture over the camera's scaled rect with
 * the same blend as Custom's Subtractive mode and restores normal blending. It draws straight into
 * the given buffer without using filtersFBO.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterFlora;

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

public class Flora extends Filter {

    public static final String SERIALIZED_NAME = "Flora";
    /**
     * Static and not final, so reassigning it changes the source for every instance that has not
     * yet loaded its texture.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/rose.jpg";

    /**
     * Runtime wrapper cached by toJAVARuntime.
     */
    FilterFlora run;


    public FSQ fsq = null;

    /**
     * Only the alpha is edited, through the Strength slider from 0 to 1.
     */
    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);


    /**
     * Not exposed, so it is loaded again at runtime through posDraw.
     */
    public TextureInstance filterTexture;

    public Flora() {
        super("Flora");
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> list = new LinkedList<>();

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    color.setFAlpha(variable.float_value);
            }

            @Override
            public Variable get() {
                return new Variable("", "" + color.getFAlpha());
            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        return list;
    }

    @Override
    public void posDraw(FrameBuffer buffer, Camera camera) {
        super.posDraw(buffer, camera);

        // Loaded only while null, so the address is read once per instance.
        if (filterTexture == null) {
            filterTexture = TextureManager.tryLoadTexture(filterTextureAddress);

        }

        // Skips the frame until the texture can be rendered.
        if (!filterTexture.isRenderable())
            return;

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj");
        }

        // Result is dst*(src+1-alpha): with source alpha 0 and src 0.5 the image is scaled by 1.5,
        // and with alpha 1 it is multiplied by src.
        OGLES.glBlendFunc(OGLES.GL_DST_COLOR, OGLES.GL_ONE_MINUS_SRC_ALPHA);

        fsq.draw(filterTexture,
                color,
                camera.getScaledRectWidth(),
                camera.getScaledRectHeight(),
                camera.getScaledRectPosX(),
                camera.getScaledRectPosY(), null);

        // Resets blending so later draws on buffer are not left with this blend function.
        buffer.setNormalBlend();
    }

    /**
     * Returns one wrapper per instance, created on the first call.
     */
    @Override
    public FilterFlora toJAVARuntime() {
        if (run == null)
            run = new FilterFlora(this);

        return run;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }


}
