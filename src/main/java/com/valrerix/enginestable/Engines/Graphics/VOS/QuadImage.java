/*
 * Draws a textured mesh through one cached GL program; the mesh comes from an OBJ asset, by
 * default a full-screen quad. load() reads and converts the mesh into buffers and fetches the
 * shader. attributes() then puts the program in use and binds the position and texture-coordinate
 * arrays. draw() sets the texture, color, alpha, model-matrix and flip uniforms and issues the
 * indexed draw, and disableAttributes() turns the arrays off afterwards. All state is static, so
 * only one mesh and one linked program exist at a time, and getProgram() reuses that program while
 * the requested shader name stays the same.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import android.opengl.Matrix;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class QuadImage {
    //Engine OpenGL

    public static boolean shaderLoadedInOGL;
    /**
     * Together with loadedShader and shaderLoadedInOGL, caches the last linked program so
     * getProgram only compiles again when a shader with another name is requested.
     */
    public static int mProgram;

    public static ShaderV2 shader;
    public static String loadedShader;
    /**
     * Single instance reused by every attributes() call, so callers share it and its fields change
     * on the next call.
     */
    public static QuadImageAttributes quadImageAttributes;
    /**
     * Asset name used when the shader is fetched; load(mesh, shader, ...) replaces it for every
     * later lookup.
     */
    private static String shaderName = "Engine/FullScreenQuad/FullScreenQuad";
    private static final int COORDS_PER_VERTEX = 3;

    private static FloatBuffer VERTICES;
    private static IntBuffer TRIANGLES_INDICE;
    private static FloatBuffer TEX_COORD;
    private static int NUM_TRIANGLES;

    /**
     * Bytes between vertices: COORDS_PER_VERTEX floats of 4 bytes each, 3 × 4 = 12.
     */
    private static int vertexStride = 12;

    /**
     * Shared output of getModelMatrix; each call overwrites it, so copy the result before calling
     * again if it must be kept.
     */
    public static final float[] positionMatrix = new float[16];
    public static float[] rotationMatrix = new float[16];

    /**
     * Draws with opaque white tint, no rotation, no flip and the alpha override off.
     */
    public static boolean draw(int texture, ShaderManager shaderManager, float scaleX, float scaleY, float x, float y, float z) {
        return draw(texture, null, shaderManager, scaleX, scaleY, x, y, null, false, false, false, 1, z);
    }

    /**
     * Call attributes() first: it puts the program in use and binds the vertex arrays this relies
     * on. Returns false when no shader or mesh is loaded.
     */
    public static boolean draw(int texture, ColorINT color,ShaderManager shaderManager, float scaleX, float scaleY, float x, float y, Quaternion quaternion, boolean flipx, boolean flipy, boolean overrideAlphaEnabled, float alpha, float z) {
        // Needs both a shader and an index buffer from load(); the element count is three per face
        // because the mesh was triangulated on load.
        if (shader != null && TRIANGLES_INDICE != null) {
            int pr = getProgram(shader);

            // The sampler reads texture unit 0, which is the unit made active and bound just
            // below.
            OGLES.glUniform1i(OGLES.glGetUniformLocation(pr, "albedoTexture"), 0);

            OGLES.glActiveTexture(OGLES.GL_TEXTURE0);
            OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, texture);

            int dc = OGLES.glGetUniformLocation(pr, "diffuseColor");
            // Without a color the tint is opaque white, (1, 1, 1, 1).
            if (color != null)
                OGLES.glUniform4f(dc, color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
            else OGLES.glUniform4f(dc, 1, 1, 1, 1);

            int oo = OGLES.glGetUniformLocation(pr, "overrideAlpha");
            // Skipped when the shader has no overrideAlpha uniform (location -1); the x component
            // switches the override on and y carries the alpha value.
            if (oo >= 0) {
                OGLES.glUniform2f(oo, overrideAlphaEnabled ? 1 : 0, alpha); //ativa a opaciade
            }

            //Model Matrix
            OGLES.glUniformMatrix4fv(OGLES.glGetUniformLocation(pr, "uMMatrix"), 1, false, getModelMatrix(scaleX, scaleY, x, y, quaternion, z), 0);

            // Flipp
            OGLES.glUniform2f(OGLES.glGetUniformLocation(pr, "flip"), flipx ? 1 : 0, flipy ? 1 : 0);

            //finish
            OGLES.glDrawElements(OGLES.GL_TRIANGLES, 3 * NUM_TRIANGLES, OGLES.GL_UNSIGNED_INT, TRIANGLES_INDICE);
            return true;
        }
        return false;
    }

    public static QuadImageAttributes attributes(ShaderManager shaderManager) {
        // Fetched lazily: the first call with a manager resolves shaderName, and later calls keep
        // that shader even when shaderManager is null.
        if (shader == null && shaderManager != null) {
            shader = shaderManager.getShaderV2(shaderName);
        }
        if (shader != null) {
            int pr = getProgram(shader);
            OGLES.glUseProgram(pr);

            int position = OGLES.glGetAttribLocation(pr, "vPosition");
            // A location of -1 means the shader lacks the attribute; it is skipped here and again
            // in disableAttributes.
            if (position >= 0) {
                OGLES.glEnableVertexAttribArray(position);
                OGLES.glVertexAttribPointer(position, COORDS_PER_VERTEX, OGLES.GL_FLOAT, false, vertexStride, VERTICES);
            }

            // Stride 0 means tightly packed pairs of floats, matching the two components per
            // vertex requested from ObjData.getTexCoords.
            int uv = OGLES.glGetAttribLocation(pr, "a_texCoord");
            if (uv >= 0) {
                OGLES.glEnableVertexAttribArray(uv);
                OGLES.glVertexAttribPointer(uv, 2, OGLES.GL_FLOAT, false, 0, TEX_COORD);
            }

            if (quadImageAttributes == null) {
                quadImageAttributes = new QuadImageAttributes(position, uv);
            } else {
                quadImageAttributes.position = position;
                quadImageAttributes.uv = uv;
            }

            return quadImageAttributes;
        }
        return null;
    }

    public static void disableAttributes(QuadImageAttributes quadImageAttributes) {
        if (quadImageAttributes != null) {
            if (quadImageAttributes.position >= 0)
                OGLES.glDisableVertexAttribArray(quadImageAttributes.position);
            if (quadImageAttributes.uv >= 0) OGLES.glDisableVertexAttribArray(quadImageAttributes.uv);
        }
    }

    /**
     * Maps x and y from 0..1 screen fractions to clip space, with y growing downward: x = 0.5, y =
     * 0.25 gives a translation of (0, 0.5), and x = 0, y = 0 gives the top-left corner (-1, 1).
     * The scale comes after the translation, then the quaternion rotation if one is given.
     */
    public static float[] getModelMatrix(float scaleX, float scaleY, float x, float y, Quaternion quaternion, float z) {
        Matrix.setIdentityM(positionMatrix, 0);
        Matrix.translateM(positionMatrix, 0, (x * 2) - 1, (-y * 2) + 1, z);
        MatrixUtils.scale(positionMatrix, scaleX, scaleY, 1);

        //Adiciona a rotacao do Quaternion
        if (quaternion != null) {
            Matrix.setIdentityM(rotationMatrix, 0);
            MatrixUtils.rotate(positionMatrix, rotationMatrix, quaternion);
        }

        return positionMatrix;
    }

    /**
     * Returns the shared rotationMatrix, which is the identity when quaternion is null;
     * getModelMatrix also resets this array when it is given a quaternion.
     */
    public static float[] getRotMatrix(Quaternion quaternion) {
        Matrix.setIdentityM(rotationMatrix, 0);
        if (quaternion != null) {
            MatrixUtils.rotate(rotationMatrix, quaternion);
        }

        return rotationMatrix;
    }

    public static int getProgram() {
        return getProgram(shader);
    }

    public static int getProgram(ShaderV2 shaderV2) {
        // Reuses the cached program only when one is linked and the requested shader has the same
        // name; any other name builds a new program and replaces the cache.
        if (shaderLoadedInOGL && shaderV2.name.equals(loadedShader))
            return mProgram;

        int vertexShader = OGLES.loadVertexShader(shaderV2.getVertexCode());
        int fragmentShader = OGLES.loadFragmentShader(shaderV2.getFragmentCode());

        int program = OGLES.glCreateProgram();
        OGLES.glAttachShader(program, vertexShader);
        OGLES.glAttachShader(program, fragmentShader);
        OGLES.glLinkProgram(program);
        mProgram = program;

        shaderLoadedInOGL = true;
        loadedShader = shaderV2.name;

        return mProgram;
    }

    public static void load(String mesh, String shader, ShaderManager shaderManager) {
        // The name persists, so later lazy lookups in attributes() use it too.
        shaderName = shader;
        QuadImage.load(mesh, shaderManager);
    }

    public static void load(String mesh, ShaderManager shaderManager) {
        // Any exception from reading or converting the mesh is thrown before the fields below are
        // assigned, so the previous mesh and shader stay in place.
        try {
            // FULL SCREEN QUAD
            Obj obj;
            // try-with-resources closes the asset stream even when parsing fails.
            try (InputStream in = Main.getAssets().open(mesh)) {
                obj = ObjReader.read(in);
            }

            // Prepare the Obj so that its structure is suitable for
            // rendering with OpenGL:
            // 1. Triangulate it
            // 2. Make sure that texture coordinates are not ambiguous
            // 3. Make sure that normals are not ambiguous
            // 4. Convert it to single-indexed data
            obj = ObjUtils.convertToRenderable(obj);

            // Buffers are only replaced when conversion yields an object; otherwise the previous
            // mesh is kept.
            if (obj != null) {
                VERTICES = ObjData.getVertices(obj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(obj);
                // Each face counts as one triangle after triangulation, which is why draw() asks
                // for three indices per face.
                NUM_TRIANGLES = obj.getNumFaces();
                TEX_COORD = ObjData.getTexCoords(obj, 2);
            }

            shader = shaderManager.getShaderV2(shaderName);
        } catch (Exception e) {
        }
    }
}
