/*
 * Loads a quad mesh from an OBJ asset and draws it textured and tinted, placed by a model matrix
 * built from normalised screen coordinates. load must succeed first so the client-side vertex,
 * index and texture-coordinate buffers exist. The shader program is compiled lazily by loadShader,
 * cached by shader name and rebuilt when the name changes. draw either uses that program or a
 * caller-supplied one.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**FullScreenQuad*/
public class FSQ {
    public static final boolean DEBUG_SHADERS = false;

    private FloatBuffer VERTICES;
    private IntBuffer TRIANGLES_INDICE;
    private FloatBuffer TEX_COORD;

    static final int COORDS_PER_VERTEX = 3;
    /**
     * Bytes between vertex positions: 3 floats × 4 bytes = 12.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    /**
     * Name of the shader currently compiled into rtShader; compared by loadShader to decide
     * whether to recompile.
     */
    private String loadedShader;
    private Shader rtShader;
    /**
     * Default shader; load(filePath, shaderName) replaces it before loading.
     */
    private String shaderName = "Engine/FullScreenQuad/FullScreenQuad";
    private int NUM_TRIANGLES;

    /**
     * Reused by every getModelMatrix call, so the returned array is overwritten by the next call.
     */
    public final float[] positionMatrix = new float[16];
    /**
     * Scratch matrix passed to MatrixUtils.rotate.
     */
    public final float[] rotationMatrix = new float[16];

    public ShaderV2 shaderCode;

    public FSQ(ShaderV2 shaderCode) {
        this.shaderCode = shaderCode;
    }

    public FSQ() {

    }

    public void load(String filePath, String shaderName) {
        this.shaderName = shaderName;

        load(filePath);
    }

    /**
     * Reads the OBJ asset, closing the stream even if parsing fails. convertToRenderable turns the
     * mesh into a directly drawable form. Any exception is printed and swallowed, so on failure
     * the buffers keep their previous values, null the first time, and shaderCode is unchanged.
     */
    public void load(String filePath) {
        try {
            ShaderManager shaderManager = Engine.graphicsEngine.shaderManager;
            InputStream asset = Main.getAssets().open(filePath);
            Obj obj;
            try {
                obj = ObjReader.read(asset);
            } finally {
                asset.close();
            }
            obj = ObjUtils.convertToRenderable(obj);

            if (obj != null) {
                VERTICES = ObjData.getVertices(obj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(obj);
                // Faces are used as triangles: a two-face quad gives 2, so draw passes 3 × 2 = 6
                // indices.
                NUM_TRIANGLES = obj.getNumFaces();
                TEX_COORD = ObjData.getTexCoords(obj, 2 /*dimensions*/);
            }

            shaderCode = shaderManager.getShaderV2(shaderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default placement: scale 1 at position (0,0), which getModelMatrix maps to a clip-space
     * translation of (-1, 1).
     */
    public boolean draw(TextureInstance renderable) {
        return draw(renderable, null, 1f, 1f, 0f, 0f, null);
    }

    public boolean draw(TextureInstance renderable, float xScale, float yScale, float xPos, float yPos) {
        return draw(renderable, null, xScale, yScale, xPos, yPos, null);
    }

    public boolean draw(TextureInstance renderable, ColorINT colorINT, float xScale, float yScale, float xPos, float yPos, Quaternion rotation) {
        return draw(renderable, colorINT, xScale, yScale, xPos, yPos, rotation, false, -1);
    }

    /**
     * Returns false without drawing when no shaderCode is set or the shader fails to compile;
     * otherwise draws and returns true. With skip true, customProgram is used as is: the caller
     * must already have it in use, since it is neither bound nor unbound here.
     */
    public boolean draw(TextureInstance renderable, ColorINT colorINT, float xScale, float yScale, float xPos, float yPos, Quaternion rotation, boolean skip, int customProgram) {
        if (shaderCode == null) {
            return false;
        }

        if (!loadShader(shaderCode)) {
            return false;
        }

        int program = (skip == false) ? rtShader.getProgram() : customProgram;

        if (skip == false) {
            OGLES.glUseProgram(program);
        }

        // Attribute locations are looked up by name on every call, so the same quad works with
        // custom programs that declare vPosition and a_texCoord.
        int mPositionHandle = OGLES.glGetAttribLocation(program, "vPosition");
        OGLES.glEnableVertexAttribArray(mPositionHandle);
        OGLES.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                vertexStride, VERTICES);

        int texCoordLoc = OGLES.glGetAttribLocation(program, "a_texCoord");
        OGLES.glEnableVertexAttribArray(texCoordLoc);
        // Stride 0 means tightly packed 2-float coordinates.
        OGLES.glVertexAttribPointer(texCoordLoc, 2, GLES30.GL_FLOAT,
                false,
                0, TEX_COORD);

        {
            int texture1 = OGLES.glGetUniformLocation(program, "albedoTexture");
            // The texture is bound to unit 0 only if the program declares albedoTexture and the
            // texture reports renderable.
            if (texture1 >= 0) {
                if (renderable.isRenderable()) {
                    OGLES.glUniform1i(texture1, 0);
                    OGLES.glActiveTexture(GLES30.GL_TEXTURE0);
                    renderable.bind();
                }
            }
        }

        {
            int handle = OGLES.glGetUniformLocation(program, "diffuseColor");

            if (handle >= 0) {
                if (colorINT != null) {
                    OGLES.glUniform4f(handle, colorINT.getFRed(), colorINT.getFGreen(), colorINT.getFBlue(), colorINT.getFAlpha());
                } else {
                    // Without a color, the tint is opaque white.
                    OGLES.glUniform4f(handle, 1f, 1f, 1f, 1f);
                }
            }
        }

        {
            int modelMatrix = OGLES.glGetUniformLocation(program, "uMMatrix");

            OGLES.glUniformMatrix4fv(modelMatrix, 1, false, getModelMatrix(xScale, yScale, xPos, yPos, rotation), 0);
        }

        OGLES.glDrawElements(
                GLES20.GL_TRIANGLES,
                3 * NUM_TRIANGLES,
                GLES30.GL_UNSIGNED_INT,
                TRIANGLES_INDICE);

        // Disables both attribute arrays so later draws using other layouts do not inherit these
        // client-side pointers.
        OGLES.glDisableVertexAttribArray(mPositionHandle);
        OGLES.glDisableVertexAttribArray(texCoordLoc);

        if (skip == false) {
            OGLES.glUseProgram(0);
        }

        return true;
    }

    /**
     * Maps a 0..1 screen position with a top-left origin to clip space: x' = 2x − 1, y' = 1 − 2y.
     * For example, (0.5, 0.5) becomes (0, 0) and (0, 0) becomes (-1, 1). Rotation is applied only
     * when given, then scale. The shared positionMatrix is returned.
     */
    public float[] getModelMatrix(float xScale, float yScale, float xPos, float yPos, Quaternion rotation) {
        float[] modelMatrix = positionMatrix;

        {
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, (xPos * 2f) - 1f, (-yPos * 2f) + 1f, 0f);

            if (rotation != null) {
                MatrixUtils.rotate(modelMatrix, rotationMatrix, rotation);
            }

            MatrixUtils.scale(modelMatrix, xScale, yScale, 1f);
        }

        return modelMatrix;
    }

    /**
     * Clearing loadedShader forces the next loadShader to compile again.
     */
    public void destroyProgram() {
        if (rtShader != null) {
            rtShader.destroyImmediate();
            rtShader = null;
        }

        loadedShader = null;
    }

    /**
     * Returns -1 when the shader cannot be compiled.
     */
    public int getProgram() {
        if (loadShader(shaderCode)) {
            return rtShader.getProgram();
        }

        return -1;
    }

    private boolean loadShader() {
        return loadShader(shaderCode);
    }

    /**
     * Recompiles when nothing is compiled yet or shader2's name differs from the cached one; the
     * old program is destroyed first. A shader whose code changes under the same name is not
     * rebuilt. If create returns null, rtShader stays null, so the next call retries.
     */
    private boolean loadShader(ShaderV2 shader2) {
        if (rtShader == null || shader2.name.equals(loadedShader) == false) {
            if (rtShader != null) {
                rtShader.destroyImmediate();
                rtShader = null;
            }
            Shader.Builder shaderBuilder = new Shader.Builder();
            shaderBuilder.createProgram();
            shaderBuilder.setVertexCode(shader2.getVertexCode());
            shaderBuilder.setFragmentCode(shader2.getFragmentCode());
            shaderBuilder.compileVertex();
            shaderBuilder.compileFragment();

            rtShader = shaderBuilder.create();
            if (rtShader != null) {
                loadedShader = shader2.name;
            } else {
                return false;
            }
        }

        return true;
    }
}
