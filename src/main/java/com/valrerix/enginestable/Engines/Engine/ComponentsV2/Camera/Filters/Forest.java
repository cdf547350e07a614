/*
 * Tints a camera's finished image with a texture overlay. posDraw loads the forest image through
 * TextureManager on first use and builds a full-screen quad once that texture is renderable. It
 * then draws the quad over the camera's scaled rectangle with additive blending and restores the
 * frame buffer's normal blend. A single Strength slider edits the alpha of the serialized color,
 * and toJAVARuntime hands scripts one cached FilterForest wrapper.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterForest;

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

public class Forest extends Filter {
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/forest.jpg";
    public TextureInstance filterTexture;
    public FSQ fsq = null;

    /**
     * This is the only serialized field. It is passed as the tint of the overlay draw, and its
     * alpha is what the Strength slider reads and writes.
     */
    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);


    public Forest() {
        super(SERIALIZED_NAME);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> inspector = new LinkedList<>();


        // The slider range is 0..1, and a null value from the inspector leaves the alpha
        // unchanged.
        inspector.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    color.setFAlpha(var.float_value);
                }
            }

            @Override
            public Variable get() {
                return new Variable("", color.getFAlpha()+"");
            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0, 1, 0));


        return inspector;
    }

    @Override
    public void posDraw(FrameBuffer frameBuffer, Camera c) {
        super.posDraw(frameBuffer, c);

        // The texture is requested only once, so later frames keep the same instance even while it
        // is not yet renderable.
        if (filterTexture == null) {
            filterTexture = TextureManager.tryLoadTexture(filterTextureAddress);
        }

        // Until the texture is renderable, nothing is drawn and the quad is not built.
        if (filterTexture.isRenderable()) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj");
            }

            // Additive blend, where result = source × source alpha + destination: a fragment of
            // 0.6 with alpha 0.5 over a pixel of 0.3 gives 0.6. setNormalBlend below puts the
            // usual blend back for later drawing.
            OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);

            fsq.draw(filterTexture, color, c.getScaledRectWidth(), c.getScaledRectHeight(), c.getScaledRectPosX(), c.getScaledRectPosY(), null);

            frameBuffer.setNormalBlend();
        }

    }

    FilterForest run;

    @Override
    public FilterForest toJAVARuntime() {
        // The wrapper is built on the first request and reused afterwards.
        if(run == null){
            run = new FilterForest(this);
        }
        return run;
    }

    public static final String SERIALIZED_NAME = "Forest";

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
