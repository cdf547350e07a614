/*
 * Builds a closed box mesh of a camera's view volume, with eight corners joined by twelve
 * triangles, and shows it as an editor-only wireframe that follows a game object. Corners are
 * computed relative to a fixed look-at view from the origin toward +Z. They come from one of three
 * sources: the camera's own screen unprojection, a perspective matrix, or an orthographic matrix.
 * Each construct call first asks Cache whether its inputs changed: a change rewrites the corners
 * with the VBO off, while a run of unchanged calls turns it on. render positions the wireframe
 * with the object's global matrix.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes;

import JAVARuntime.Screen;

import android.opengl.Matrix;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.Wireframe;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

public class FrustumModel {
   /**
    * Corner layout shared by the vertex buffer and the triangle list: near corners use 0–3 and far
    * corners 4–7, in the same top/bottom, left/right order.
    */
   private static final int TOP_LEFT_NEAR = 0;
   private static final int TOP_RIGHT_NEAR = 1;
   private static final int BOTTOM_LEFT_NEAR = 2;
   private static final int BOTTOM_RIGHT_NEAR = 3;
   private static final int TOP_LEFT_FAR = 4;
   private static final int TOP_RIGHT_FAR = 5;
   private static final int BOTTOM_LEFT_FAR = 6;
   private static final int BOTTOM_RIGHT_FAR = 7;
   private final Vertex vertex;
   private final Vector3Buffer vertices;
   private final Point3Buffer triangles;
   /**
    * Fixed view matrix passed to every corner computation, so corners come out relative to an eye
    * at the origin.
    */
   private final float[] cameraViewForward;
   private final Cache cache;
   /**
    * Scratch vectors and matrices are reused on every rebuild to avoid allocation, so calls that
    * share them must not overlap.
    */
   private final Vector3 tmpVec1;
   private final Vector3 tmpVec2;
   private final Vector3 tmpVec3;
   private final Vector3 tmpVec4;
   private final Wireframe wireframe;
   private final Matrix4 matrix4;
   private final Vector3 tmpCGP;
   private final Quaternion tmpCGR;
   /**
    * Counts unchanged construct calls since the last rebuild; vboFlag stays true until this count
    * reaches 5 and the VBO is switched on.
    */
   private int framesWithoutModification;
   private boolean vboFlag;
   private final float[] tmpFrustum;
   private final Matrix4 sctwn_View;
   private final Matrix4 sctwn_frustum;
   private final Matrix4 sctwn_matrixResultant;

   public FrustumModel() {
      this.vertex = new Vertex();
      // Sized for exactly the 8 corners and 12 triangles of the box.
      this.vertices = BufferUtils.createVector3Buffer(8);
      this.triangles = BufferUtils.createPoint3Buffer(12);
      this.cameraViewForward = new float[16];
      this.cache = new Cache();
      this.tmpVec1 = new Vector3();
      this.tmpVec2 = new Vector3();
      this.tmpVec3 = new Vector3();
      this.tmpVec4 = new Vector3();
      this.wireframe = new Wireframe();
      this.matrix4 = new Matrix4();
      this.tmpCGP = new Vector3();
      this.tmpCGR = new Quaternion();
      this.framesWithoutModification = 0;
      this.vboFlag = true;
      this.tmpFrustum = new float[16];
      this.sctwn_View = new Matrix4();
      this.sctwn_frustum = new Matrix4();
      this.sctwn_matrixResultant = new Matrix4();
      this.makeIdentityMatrix();
      this.wireframe.setRenderOnlyEditorMode(true);
      this.wireframe.setVertex(this.vertex);
      this.wireframe.setColorINT(new ColorINT(255, 255, 255));
      // Starts without a VBO because the first construct call rewrites every corner.
      this.vertices.setVboEnabled(false);
      this.vertex.setVertices(this.vertices);
      this.vertex.setTriangles(this.triangles);
      this.makeTriangles();
   }

   private void makeIdentityMatrix() {
      // Eye at the origin, looking at (0,0,1), with +Y up.
      Matrix.setLookAtM(this.cameraViewForward, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F);
   }

   private void makeTriangles() {
      // Rewinds so the 12 triangles fill the buffer from the start; each box face gets two: near
      // 0-1-2-3, far 4-5-6-7, left 0-2-4-6, right 1-3-5-7, top 0-1-4-5, bottom 2-3-6-7.
      this.triangles.position(0);
      this.triangles.put(0, 1, 2);
      this.triangles.put(2, 1, 3);
      this.triangles.put(6, 5, 4);
      this.triangles.put(7, 5, 6);
      this.triangles.put(6, 4, 0);
      this.triangles.put(2, 6, 0);
      this.triangles.put(1, 5, 7);
      this.triangles.put(1, 7, 3);
      this.triangles.put(0, 4, 5);
      this.triangles.put(0, 5, 1);
      this.triangles.put(7, 6, 2);
      this.triangles.put(3, 7, 2);
   }

   public void setColor(ColorINT colorINT) {
      this.wireframe.setColorINT(colorINT);
   }

   /**
    * Near corners are unit rays scaled by the minimal distance. Far corners are scaled by
    * renderDistance / dirTopLeft.z, which puts the top-left far corner at depth renderDistance:
    * with dirTopLeft.z 0.8 and renderDistance 100, farScale is 1.25 and that corner's z is
    * 0.8·100·1.25 = 100.
    */
   public void construct(Camera camera) {
      int width = Screen.getWidth();
      int height = Screen.getHeight();
      if (this.cache.compareStore(camera, width, height)) {
         float minimalDistance = camera.getMinimalDistance();
         float renderDistance = camera.renderDistance;
         // Screen y = height is used for the top corners and y = 0 for the bottom ones.
         Vector3 dirTopLeft = camera.screenCoordToWorldNormal(0, height, this.tmpVec1, this.cameraViewForward);
         Vector3 dirTopRight = camera.screenCoordToWorldNormal(width, height, this.tmpVec2, this.cameraViewForward);
         Vector3 dirBottomLeft = camera.screenCoordToWorldNormal(0, 0, this.tmpVec3, this.cameraViewForward);
         Vector3 dirBottomRight = camera.screenCoordToWorldNormal(width, 0, this.tmpVec4, this.cameraViewForward);
         this.vertices.set(0, dirTopLeft.x * minimalDistance, dirTopLeft.y * minimalDistance, dirTopLeft.z * minimalDistance);
         this.vertices.set(1, dirTopRight.x * minimalDistance, dirTopRight.y * minimalDistance, dirTopRight.z * minimalDistance);
         this.vertices.set(2, dirBottomLeft.x * minimalDistance, dirBottomLeft.y * minimalDistance, dirBottomLeft.z * minimalDistance);
         this.vertices.set(3, dirBottomRight.x * minimalDistance, dirBottomRight.y * minimalDistance, dirBottomRight.z * minimalDistance);
         float farScale = 1.0F / dirTopLeft.z;
         this.vertices.set(4, dirTopLeft.x * renderDistance * farScale, dirTopLeft.y * renderDistance * farScale, dirTopLeft.z * renderDistance * farScale);
         this.vertices.set(5, dirTopRight.x * renderDistance * farScale, dirTopRight.y * renderDistance * farScale, dirTopRight.z * renderDistance * farScale);
         this.vertices.set(6, dirBottomLeft.x * renderDistance * farScale, dirBottomLeft.y * renderDistance * farScale, dirBottomLeft.z * renderDistance * farScale);
         this.vertices.set(7, dirBottomRight.x * renderDistance * farScale, dirBottomRight.y * renderDistance * farScale, dirBottomRight.z * renderDistance * farScale);
         // The geometry just changed, so it stays off the VBO and the stable-call count restarts.
         this.vertices.setVboEnabled(false);
         this.framesWithoutModification = 0;
         this.vboFlag = true;
      } else if (this.vboFlag) {
         ++this.framesWithoutModification;
         if (this.framesWithoutModification >= 5) {
            this.vertices.setVboEnabled(true);
            this.vboFlag = false;
         }
      }

   }

   /**
    * Same box as construct, but from an explicit field of view with aspect 1, giving a square
    * cross-section; corners come from unprojecting the NDC points (±1, ±1).
    */
   public void constructPerspective(float fov, float near, float far) {
      if (this.cache.compareStore(fov, near, far)) {
         float[] frustum = this.calculatePerspectiveFrustum(fov, near, far, this.tmpFrustum);
         Vector3 dirTopLeft = this.perspectiveCoordToWorldNormal(-1.0F, 1.0F, this.tmpVec1, this.cameraViewForward, frustum);
         Vector3 dirTopRight = this.perspectiveCoordToWorldNormal(1.0F, 1.0F, this.tmpVec2, this.cameraViewForward, frustum);
         Vector3 dirBottomLeft = this.perspectiveCoordToWorldNormal(-1.0F, -1.0F, this.tmpVec3, this.cameraViewForward, frustum);
         Vector3 dirBottomRight = this.perspectiveCoordToWorldNormal(1.0F, -1.0F, this.tmpVec4, this.cameraViewForward, frustum);
         this.vertices.set(0, dirTopLeft.x * near, dirTopLeft.y * near, dirTopLeft.z * near);
         this.vertices.set(1, dirTopRight.x * near, dirTopRight.y * near, dirTopRight.z * near);
         this.vertices.set(2, dirBottomLeft.x * near, dirBottomLeft.y * near, dirBottomLeft.z * near);
         this.vertices.set(3, dirBottomRight.x * near, dirBottomRight.y * near, dirBottomRight.z * near);
         float farScale = 1.0F / dirTopLeft.z;
         this.vertices.set(4, dirTopLeft.x * far * farScale, dirTopLeft.y * far * farScale, dirTopLeft.z * far * farScale);
         this.vertices.set(5, dirTopRight.x * far * farScale, dirTopRight.y * far * farScale, dirTopRight.z * far * farScale);
         this.vertices.set(6, dirBottomLeft.x * far * farScale, dirBottomLeft.y * far * farScale, dirBottomLeft.z * far * farScale);
         this.vertices.set(7, dirBottomRight.x * far * farScale, dirBottomRight.y * far * farScale, dirBottomRight.z * far * farScale);
         this.vertices.setVboEnabled(false);
         this.framesWithoutModification = 0;
         this.vboFlag = true;
      } else if (this.vboFlag) {
         ++this.framesWithoutModification;
         if (this.framesWithoutModification >= 5) {
            this.vertices.setVboEnabled(true);
            this.vboFlag = false;
         }
      }

   }

   /**
    * The unprojected points are used without normalising, so they are near-face corners directly.
    * Far corners keep their x and y and only have z scaled by far / dirTopLeft.z, which gives the
    * box parallel sides.
    */
   public void constructOrthographic(float size, float near, float far) {
      // size is stored in the cache's fov slot.
      if (this.cache.compareStore(size, near, far)) {
         float[] frustum = this.calculateOrthographicFrustum(size, near, far, this.tmpFrustum);
         Vector3 dirTopLeft = this.orthoCoordToWorldNormal(-1.0F, 1.0F, this.tmpVec1, this.cameraViewForward, frustum);
         Vector3 dirTopRight = this.orthoCoordToWorldNormal(1.0F, 1.0F, this.tmpVec2, this.cameraViewForward, frustum);
         Vector3 dirBottomLeft = this.orthoCoordToWorldNormal(-1.0F, -1.0F, this.tmpVec3, this.cameraViewForward, frustum);
         Vector3 dirBottomRight = this.orthoCoordToWorldNormal(1.0F, -1.0F, this.tmpVec4, this.cameraViewForward, frustum);
         this.vertices.set(0, dirTopLeft.x, dirTopLeft.y, dirTopLeft.z);
         this.vertices.set(1, dirTopRight.x, dirTopRight.y, dirTopRight.z);
         this.vertices.set(2, dirBottomLeft.x, dirBottomLeft.y, dirBottomLeft.z);
         this.vertices.set(3, dirBottomRight.x, dirBottomRight.y, dirBottomRight.z);
         float farScale = 1.0F / dirTopLeft.z;
         this.vertices.set(4, dirTopLeft.x, dirTopLeft.y, dirTopLeft.z * far * farScale);
         this.vertices.set(5, dirTopRight.x, dirTopRight.y, dirTopRight.z * far * farScale);
         this.vertices.set(6, dirBottomLeft.x, dirBottomLeft.y, dirBottomLeft.z * far * farScale);
         this.vertices.set(7, dirBottomRight.x, dirBottomRight.y, dirBottomRight.z * far * farScale);
         this.vertices.setVboEnabled(false);
         this.framesWithoutModification = 0;
         this.vboFlag = true;
      } else if (this.vboFlag) {
         ++this.framesWithoutModification;
         if (this.framesWithoutModification >= 5) {
            this.vertices.setVboEnabled(true);
            this.vboFlag = false;
         }
      }

   }

   /**
    * If the library call throws, the trace is printed and out keeps whatever it held before.
    */
   private float[] calculatePerspectiveFrustum(float fov, float near, float far, float[] out) {
      try {
         Matrix.perspectiveM(out, 0, fov, 1.0F, near, far);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return out;
   }

   private float[] calculateOrthographicFrustum(float size, float near, float far, float[] out) {
      // A square volume centred on the axis: size 10 gives left −5, right 5, bottom −5, top 5.
      float negSize = -size;
      float left = negSize * 1.0F / 2.0F;
      float right = 1.0F * size / 2.0F;
      float bottom = negSize / 2.0F;
      float top = size / 2.0F;

      // Android's orthoM rejects equal left/right, bottom/top or near/far, so size 0 or near ==
      // far ends up in these handlers and out keeps its previous contents.
      try {
         Matrix.orthoM(out, 0, left, right, bottom, top, near, far);
      } catch (Exception e) {
         e.printStackTrace();
      } catch (Error e) {
         e.printStackTrace();
      }

      return out;
   }

   /**
    * Inverts frustum·view, projects the NDC point (x, −y, 1) back and normalises it into a
    * direction from the eye. Because y is negated first, y = 1 is unprojected at NDC y −1. A new
    * Vector3 is allocated on each call.
    */
   public Vector3 perspectiveCoordToWorldNormal(float x, float y, Vector3 out, float[] view, float[] frustum) {
      this.sctwn_View.set(view, false);
      this.sctwn_frustum.set(frustum, false);
      this.sctwn_frustum.mult(this.sctwn_View, this.sctwn_matrixResultant);
      this.sctwn_matrixResultant.invertLocal();
      Vector3 result = new Vector3();
      y *= -1.0F;
      this.sctwn_matrixResultant.multProj(new Vector3(x, y, 1.0F), result);
      out.set(result);
      out.normalizeLocal();
      return out;
   }

   /**
    * Loads the matrices with setCollumMajor and unprojects at NDC z −1. The result is not
    * normalised, so it is a point rather than a direction.
    */
   public Vector3 orthoCoordToWorldNormal(float x, float y, Vector3 out, float[] view, float[] frustum) {
      this.sctwn_View.setCollumMajor(view);
      this.sctwn_frustum.setCollumMajor(frustum);
      this.sctwn_frustum.mult(this.sctwn_View, this.sctwn_matrixResultant);
      this.sctwn_matrixResultant.invertLocal();
      Vector3 result = new Vector3();
      y *= -1.0F;
      this.sctwn_matrixResultant.multProj(new Vector3(x, y, -1.0F), result);
      out.set(result);
      return out;
   }

   public void render(GameObject gameObject) {
      this.matrix4.setTransform(gameObject.transform.getGlobalPosition(this.tmpCGP), gameObject.transform.getGlobalRotation(this.tmpCGR));
      // The corners are in local space, so drawing with the object's global matrix makes the box
      // move and turn with the object.
      this.wireframe.setRenderMatrix(gameObject.transform.getMatrixPack().getGlobalMatrix());
      this.wireframe.update();
   }

   public void destroy() {
      this.wireframe.setRendered();
      this.wireframe.removeFromController();
   }

   /**
    * Holds the inputs of the last rebuild. Every field starts at −999, so the first call rebuilds
    * unless every compared input is exactly −999.
    */
   static class Cache {
      float w;
      float h;
      float np;
      float fp;
      float fov;

      Cache() {
         this.w = -999.0F;
         this.h = -999.0F;
         this.np = -999.0F;
         this.fp = -999.0F;
         this.fov = -999.0F;
      }

      /**
       * Returns true and stores the new values when the field of view, near, far, width or height
       * differs; false means the corners are still current.
       */
      boolean compareStore(Camera camera, int width, int height) {
         float minimalDistance = camera.getMinimalDistance();
         float renderDistance = camera.renderDistance;
         float fov = camera.fov;
         if (fov == this.fov && this.np == minimalDistance && this.fp == renderDistance && width == this.w && height == this.h) {
            return false;
         } else {
            this.np = minimalDistance;
            this.fp = renderDistance;
            this.fov = fov;
            this.w = width;
            this.h = height;
            return true;
         }
      }

      /**
       * Compares and stores only these three values, which share fov, np and fp with the other
       * overload; w and h are neither checked nor changed.
       */
      boolean compareStore(float fov, float np, float fp) {
         if (fov == this.fov && this.np == np && this.fp == fp) {
            return false;
         } else {
            this.np = np;
            this.fp = fp;
            this.fov = fov;
            return true;
         }
      }
   }
}
