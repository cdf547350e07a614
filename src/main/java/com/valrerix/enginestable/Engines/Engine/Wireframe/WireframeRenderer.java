/*
 * Draws every registered Wireframe over each camera's view. It uses a geometry-shader program when
 * the GL wrapper is OpenGL ES 3.1 and the GPU supports geometry shaders, and a plain
 * vertex/fragment program otherwise. Wireframes live in one static list of weak references, and
 * engineUpdate prunes entries whose object has been collected. Each frame must call preRender
 * first, which picks the wrapper and mode and builds the shader once, then onCamera for each
 * camera, then posRender to clear every render flag. Inside onCamera, beginDraw binds the shader
 * and projection, drawImmediate sends each mesh, and endDraw unbinds.
 */
package com.valrerix.enginestable.Engines.Engine.Wireframe;

import JAVARuntime.Camera;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.ScheduledList.ScheduledList;

import java.lang.ref.WeakReference;

public class WireframeRenderer {
   public static final boolean DEBUG = false;
   /**
    * Static and shared by every renderer instance; add and remove work on it without needing a
    * renderer.
    */
   private static final ScheduledList<Reference> wireframeList = new ScheduledList<>();
   public static final String VERTEX_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/vertex.vshader";
   public static final String GEOMETRY_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/geometry.gshader";
   public static final String FRAGMENT_SHADER_FILE_OGL31 = "Engine/UtilsShaders/Wireframe/ogl31/fragment.fshader";
   public static final String VERTEX_SHADER_FILE_OGL2 = "Engine/UtilsShaders/Wireframe/ogl2/vertex.vshader";
   public static final String FRAGMENT_SHADER_FILE_OGL2 = "Engine/UtilsShaders/Wireframe/ogl2/fragment.fshader";
   /**
    * Set by preRender and onCamera; beginDraw, drawImmediate and endDraw all use it, so they need
    * preRender to have run first.
    */
   private OGLES2 ogles;
   private Shader shaderOGL31 = null;
   private Shader shaderOGL2 = null;
   /**
    * Scratch buffer reused for view × model on each draw.
    */
   private final float[] modelView = new float[16];
   private WireframeRenderer.Mode mode;
   private OGLES oglesRunt;
   /**
    * Ensures the shader is bound once per beginDraw/endDraw pair and released only when it was
    * bound.
    */
   private boolean shaderAttached;

   public WireframeRenderer() {
      this.mode = Mode.OGL2;
      this.oglesRunt = null;
      this.shaderAttached = false;
   }

   /**
    * Clearing the cached shaders makes the next preRender rebuild them, because the prepare
    * methods only build when the field is null.
    */
   public void preWorldLoad() {
      this.shaderOGL31 = null;
      this.shaderOGL2 = null;
      this.mode = WireframeRenderer.Mode.OGL2;
   }

   public void enginePreUpdate() {
   }

   public void engineUpdate() {
      wireframeList.updateSchedules();

      int index;
      Reference wmr;
      // Drops references whose Wireframe has already been garbage-collected.
      for(index = 0; index < wireframeList.size(); ++index) {
         wmr = wireframeList.get(index);
         if (!wmr.validate()) {
            wireframeList.remove(wmr);
         }
      }

      wireframeList.updateSchedules();
   }

   public void preRender() {
      // The wrapper is created once from the configured GL version and then reused; an unlisted
      // version throws.
      if (this.oglesRunt == null) {
         switch(Core.settingsController.engine.oglVersion) {
         case GL2:
            this.oglesRunt = new OGLES2(null);
            break;
         case GL3:
            this.oglesRunt = new OGLES3(null);
            break;
         case GL31:
            this.oglesRunt = new OGLES31(null);
            break;
         default:
            throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
         }
      }

      // Even with a 3.1 wrapper, the OGL2 path is used when geometry shaders are unsupported.
      // OGLES31 can be assigned to the OGLES2 field, so either branch leaves a usable wrapper.
      if (this.oglesRunt instanceof OGLES31 && this.supportGeometry()) {
         this.preRender((OGLES31)this.oglesRunt);
      } else {
         this.preRender((OGLES2)this.oglesRunt);
      }

   }

   /**
    * Only one private onCamera overload exists, and it takes OGLES2, so both branches call it.
    * Lines versus triangles is decided by the mode set in preRender.
    */
   public void onCamera(Camera camera, float[] p, float[] v) {
      if (this.ogles instanceof OGLES31 && this.supportGeometry()) {
         this.onCamera((OGLES31)this.ogles, camera, p, v);
      } else {
         this.onCamera(this.ogles, camera, p, v);
      }

   }

   /**
    * Clearing each flag means a wireframe is not drawn next frame unless its update() is called
    * again.
    */
   public void posRender() {
      for(int index = 0; index < wireframeList.size(); ++index) {
         Reference wmr = wireframeList.get(index);
         Wireframe wf = wmr.get();
         if (wf != null) {
            wf.setRendered();
         }
      }

   }

   private void preRender(OGLES2 ogles) {
      this.ogles = ogles;
      this.mode = WireframeRenderer.Mode.OGL2;
      this.prepareShaderOGL2();
   }

   private void preRender(OGLES31 ogles) {
      this.ogles = ogles;
      this.mode = WireframeRenderer.Mode.OGL31;
      this.prepareShaderOGL31();
   }

   private void onCamera(OGLES2 ogles, Camera camera, float[] p, float[] v) {
      this.ogles = ogles;

      int index;
      Wireframe wf;
      Reference wmr;
      // The first pass only checks whether anything qualifies, so the shader is never bound for a
      // camera that has nothing to draw.
      boolean doRender = false;
      for(index = 0; index < wireframeList.size(); ++index) {
         wmr = wireframeList.get(index);
         wf = wmr.get();
         if (wf != null) {
            if (this.validateRenderOf(wf, camera)) {
               doRender = true;
               break;
            }
         }
      }

      if (doRender) {
         // Fails when the shader for the current mode has not been built yet; in that case this
         // camera draws nothing.
         if (!this.beginDraw(p)) {
            System.out.println("shader is not prepared");
            return;
         }

         // The finally block releases the shader even if a draw throws.
         try {
            for(index = 0; index < wireframeList.size(); ++index) {
               wmr = wireframeList.get(index);
               wf = wmr.get();
               if (wf != null) {
                  if (this.validateRenderOf(wf, camera)) {
                     this.drawImmediate(wf.getVertex(), wf.getColorINT(), v, wf.getRenderMatrix(), wf.getLineWidth());
                  }
               }
            }
         } finally {
            this.endDraw();
         }
      }

   }

   /**
    * The checks run in order: the per-frame flag, editor-only against EditorCamera, the
    * wireframe's own allowed camera, the camera's wireframe filter, and finally a non-null mesh.
    */
   private boolean validateRenderOf(Wireframe wireframe, Camera camera) {
      if (!wireframe.allowRender()) {
         return false;
      } else if (wireframe.isRenderOnlyEditorMode() && !(camera.component instanceof EditorCamera)) {
         return false;
      } else if (!wireframe.filterCamera(camera.component)) {
         return false;
      } else if (!camera.component.filterWireframe(wireframe)) {
         return false;
      } else {
         return wireframe.getVertex() != null;
      }
   }

   public boolean beginDraw(float[] p) {
      this.ogles.setIgnoreAttributeException(true);
      if (!this.attachShader(this.ogles)) {
         return false;
      } else {
         // The projection is uploaded once per camera; model-view and color are set per wireframe
         // in drawImmediate.
         this.ogles.uniformMatrix4("u_PMatrix", p);
         return true;
      }
   }

   public void drawImmediate(Vertex vertex, ColorINT color, float[] v, float[] m, int lineWidth) {
      if (vertex.getVertices() != null) {
         if (vertex.getTriangles() != null) {
            // Combines the view matrix with the wireframe's render matrix into the shared
            // modelView buffer.
            MatrixUtils.multiply(this.modelView, v, m);
            this.ogles.attributeVector3("a_position", vertex.getVertices().toJAVARuntime());
            this.ogles.uniformMatrix4("u_ModelView", this.modelView);
            this.ogles.uniformColor("u_color", color.toJAVARuntime());
            // A width of 0 or less is raised to 1.
            com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glLineWidth(Mathf.clampMin(1, lineWidth));
            // OGL2 draws the triangle index list as lines; OGL31 sends triangles to the
            // geometry-shader program.
            switch(this.mode) {
            case OGL2:
               this.ogles.drawLines(vertex.getTriangles().toJAVARuntime());
               break;
            case OGL31:
               this.ogles.drawTriangles(vertex.getTriangles().toJAVARuntime());
            }

         }
      }
   }

   public void endDraw() {
      // Releasing only when bound makes a second endDraw, or one that follows a failed beginDraw,
      // do nothing.
      if (this.shaderAttached) {
         this.shaderAttached = false;
         this.ogles.releaseShader();
      }
   }

   /**
    * Returns false only when the shader for the current mode is not built. Once bound, it stays
    * bound until endDraw resets the flag.
    */
   private boolean attachShader(OGLES2 ogles) {
      if (!this.shaderAttached) {
         if (this.mode == WireframeRenderer.Mode.OGL2) {
            if (this.shaderOGL2 == null) {
               return false;
            }

            ogles.withShader(this.shaderOGL2.toJAVARuntime());
         } else if (this.mode == WireframeRenderer.Mode.OGL31) {
            if (this.shaderOGL31 == null) {
               return false;
            }

            ogles.withShader(this.shaderOGL31.toJAVARuntime());
         }

         this.shaderAttached = true;
      }

      return ogles != null;
   }

   /**
    * Stored weakly, so registration alone does not keep the wireframe alive.
    */
   public static void add(Wireframe wf) {
      wireframeList.add(new Reference(wf));
   }

   public static void remove(Wireframe wf) {
      // Removes every live reference that matches by identity; entries that were already collected
      // are left for engineUpdate.
      synchronized(wireframeList) {
         for(int index = 0; index < wireframeList.size(); ++index) {
            Reference wmr = wireframeList.get(index);
            if (wmr.validate() && wmr.get() == wf) {
               wireframeList.remove(wmr);
            }
         }

      }
   }

   /**
    * Built once, with vertex, geometry and fragment stages loaded as assets through the Android
    * context; it stays cached until preWorldLoad or destroy clears it.
    */
   private void prepareShaderOGL31() {
      if (this.shaderOGL31 == null) {
         Context context = Main.pageToMainListener.getContext();
         Shader.Builder builder = new Shader.Builder();
         builder.createProgram();
         builder.activateGeometryShader(true);
         builder.setVertexCode(Core.classExporter.loadJson("@@ASSET@@Engine/UtilsShaders/Wireframe/ogl31/vertex.vshader", context));
         builder.setGeometryCode(Core.classExporter.loadJson("@@ASSET@@Engine/UtilsShaders/Wireframe/ogl31/geometry.gshader", context));
         builder.setFragmentCode(Core.classExporter.loadJson("@@ASSET@@Engine/UtilsShaders/Wireframe/ogl31/fragment.fshader", context));
         builder.compileVertex();
         builder.compileGeometry();
         builder.compileFragment();
         this.shaderOGL31 = builder.create();
         log("Wireframe loaded using OpenGL31");
      }

   }

   /**
    * Same as the 3.1 build but without a geometry stage.
    */
   private void prepareShaderOGL2() {
      if (this.shaderOGL2 == null) {
         Context context = Main.pageToMainListener.getContext();
         Shader.Builder builder = new Shader.Builder();
         builder.createProgram();
         builder.setVertexCode(Core.classExporter.loadJson("@@ASSET@@Engine/UtilsShaders/Wireframe/ogl2/vertex.vshader", context));
         builder.setFragmentCode(Core.classExporter.loadJson("@@ASSET@@Engine/UtilsShaders/Wireframe/ogl2/fragment.fshader", context));
         builder.compileVertex();
         builder.compileFragment();
         this.shaderOGL2 = builder.create();
         log("Wireframe loaded using OpenGL2");
      }

   }

   /**
    * Dropping the shaders makes the next preRender build them again.
    */
   public void destroy() {
      this.shaderOGL31 = null;
      this.shaderOGL2 = null;
   }

   private boolean supportGeometry() {
      return GPUPlatform.isSupportGeometryShader();
   }

   private void log(String text) {
      Log.d("WireFrameRenderer", text);
   }

   public static enum Mode {
      OGL2,
      OGL31
   }

   /**
    * Wraps a weak reference; validate stays true only while the Wireframe has not been collected.
    */
   static class Reference {
      final WeakReference<Wireframe> weakMR;

      Reference(Wireframe wf) {
         this.weakMR = new WeakReference<>(wf);
      }

      boolean validate() {
         return this.weakMR.get() != null;
      }

      Wireframe get() {
         return this.weakMR.get();
      }
   }
}
