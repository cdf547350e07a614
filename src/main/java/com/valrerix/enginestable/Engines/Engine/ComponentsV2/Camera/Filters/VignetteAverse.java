/*
 * Camera post-process filter that, after the scene is drawn, lays a vignette texture over the
 * camera's screen rectangle with a multiplicative blend. The texture and the full-screen quad are
 * both created lazily inside posDraw and then reused. The tint color is the only serialized
 * setting, and the inspector exposes its alpha as a strength value.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterVignetteAverse;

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

public class VignetteAverse extends Filter {
   public static final String SERIALIZED_NAME = "VignetteAverse";
   public FSQ fsq;
   public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/vignette.png";
   public TextureInstance filterTexture;
   @Expose
   public ColorINT color;
   FilterVignetteAverse run;

   public VignetteAverse() {
      super("VignetteAverse");
      this.fsq = null;
      this.color = new ColorINT(100, 255, 255, 255);
   }

   public List<InsEntry> getInspectorEntries(Context context, Camera camera) {
      List<InsEntry> list = new LinkedList<>();
      list.add(new InsEntry(new InsEntryCallBack() {
         public void set(Variable variable) {
            // A null variable is ignored, so the current strength is kept.
            if (variable != null) {
               VignetteAverse.this.color.setFAlpha(variable.float_value);
            }

         }

         public Variable get() {
            return new Variable("", VignetteAverse.this.color.getFAlpha() + "");
         }
      }, "Strength ", InsEntry.Type.SLFloatSlider, 0.0F, 1.0F, 0.0F));
      return list;
   }

   public void posDraw(FrameBuffer buffer, Camera camera) {
      super.posDraw(buffer, camera);
      // Loaded on the first frame this filter draws and reused afterwards.
      if (this.filterTexture == null) {
         this.filterTexture = TextureManager.tryLoadTexture(filterTextureAddress);
      }

      // Until the texture is renderable the frame is left untouched; the quad mesh is built only
      // once, here.
      if (this.filterTexture.isRenderable()) {
         if (this.fsq == null) {
            this.fsq = new FSQ();
            this.fsq.load("Engine/Primitives/Models/fsq.obj");
         }

         // Standard OpenGL blending gives src·dst + dst·(1 − srcAlpha), so the texture multiplies
         // the image instead of adding light. Blend state is global, so normal blending is
         // restored right after the draw.
         OGLES.glBlendFunc(OGLES.GL_DST_COLOR, OGLES.GL_ONE_MINUS_SRC_ALPHA);
         this.fsq.draw(this.filterTexture, this.color, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY(), null);
         buffer.setNormalBlend();
      }

   }

   public FilterVignetteAverse toJAVARuntime() {
      // Created on the first request, then the same object is returned on every later call.
      if (this.run == null) {
         this.run = new FilterVignetteAverse(this);
      }

      return this.run;
   }

   public String getTittle() {
      return "VignetteAverse";
   }
}
