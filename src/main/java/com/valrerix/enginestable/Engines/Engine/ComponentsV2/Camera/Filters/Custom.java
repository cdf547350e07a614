/*
 * Overlays a user-chosen texture across the camera's scaled viewport rectangle. The overlay is
 * tinted by an exposed color whose alpha acts as strength, and is blended additively, normally or
 * subtractively as picked in the inspector. posDraw loads the texture whenever the path differs
 * from the one last loaded and skips drawing until the texture exists and is renderable. It then
 * sets the blend function, draws the quad and restores normal blending. Unlike the shader filters,
 * it draws straight into the given buffer and never touches filtersFBO.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import android.content.Context;
import android.os.Handler;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.TabCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

public class Custom extends Filter {

    public static final String SERIALIZED_NAME = "Custom";


    public FSQ fsq = null;

    /**
     * Serialized path of the overlay texture; when it is null or empty, no texture is loaded from
     * it.
     */
    @Expose
    public String textureFile = null;


    /**
     * Runtime-only cache. loadedTexture holds the path that filterTexture came from, which lets
     * posDraw detect a changed textureFile.
     */
    public FileTexture filterTexture;
    public String loadedTexture;

    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);

    /**
     * Declaration order matches the tab indices 0, 1 and 2 used by the inspector.
     */
    public enum Blend {
        Additive,
        Normal,
        Subtractive
    }

    @Expose
    public Blend blend = Blend.Additive;



    public Custom() {
        super("Custom");
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
        List<InsEntry> list = new LinkedList<>();

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    textureFile = variable.str_value;
            }

            @Override
            public Variable get() {
                return new Variable("", textureFile != null ? textureFile : "");
            }
        }, "Texture", InsEntry.Type.Texture, context));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Strength edits only the alpha of color, and the other channels keep their
                // constructed values.
                if (variable != null)
                    color.setFAlpha(variable.float_value);
            }

            @Override
            public Variable get() {
                return new Variable("", "" + color.getFAlpha());
            }
        }, "Strength ", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        // Maps the current blend to its tab index so the tab row opens on it, with Additive
        // staying at 0.
        int selection = 0;

        if (blend == Blend.Normal)
            selection = 1;

        if (blend == Blend.Subtractive)
            selection = 2;

        list.add(new InsEntry("Blend", 12));
        list.add(new InsEntry(new String[]{"Additive", "Normal", "Subtractive"}, selection, new TabCallbacks() {
            @Override
            public void onTabSelected(TabLayout.Tab tab, int tabPosition) {
                switch (tabPosition) {
                    case 0:
                        blend = Blend.Additive;
                        break;
                    case 1:
                        blend = Blend.Normal;
                        break;
                    case 2:
                        blend = Blend.Subtractive;
                        break;
                }

                // The inspector reload is posted 50 ms later on the current thread's Looper,
                // outside the tab callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Inspector.reload(camera);
                    }
                }, 50);
            }
        }));

        return list;
    }

    @Override
    public void posDraw(FrameBuffer buffer, Camera camera) {
        super.posDraw(buffer, camera);

        // Reloads when nothing has been loaded yet or the path has changed, for example from
        // "a.png" to "b.png". A null or empty path keeps the previous texture. loadedTexture is
        // set even if tryLoadTexture returns null, so the same path is not requested again on
        // later frames.
        if (loadedTexture == null) {
            if (textureFile != null && !textureFile.isEmpty()) {
                filterTexture = TextureManager.tryLoadTexture(textureFile);
                loadedTexture = textureFile;
            }
        } else if (!loadedTexture.equals(textureFile)) {
            if (textureFile != null && !textureFile.isEmpty()) {
                filterTexture = TextureManager.tryLoadTexture(textureFile);
                loadedTexture = textureFile;
            }

        }

        // Stops here while there is no texture or it is not ready to render.
        if (filterTexture == null)
            return;

        if (!filterTexture.isRenderable())
            return;

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj");
        }

        // GL_SRC_ALPHA, GL_ONE adds the tinted texture scaled by its alpha. GL_DST_COLOR,
        // GL_ONE_MINUS_SRC_ALPHA gives dst*(src+1-alpha): with src 0.5, alpha 0.5 and dst 0.8 the
        // result stays 0.8, and a dark, opaque src darkens it.
        switch (blend) {
            case Additive:
                OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);
                break;
            case Normal:
                buffer.setNormalBlend();
                break;
            case Subtractive:
                OGLES.glBlendFunc(OGLES.GL_DST_COLOR, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                break;
        }

        // Uses the camera's scaled rect rather than the full-screen 1, 1, 0, 0 that the shader
        // filters pass.
        fsq.draw(filterTexture,
                color,
                camera.getScaledRectWidth(),
                camera.getScaledRectHeight(),
                camera.getScaledRectPosX(),
                camera.getScaledRectPosY(), null);

        // Restores normal blending so later draws on buffer do not inherit the additive or
        // subtractive function.
        buffer.setNormalBlend();
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }


}
