/*
 * Allocates an empty 2D depth texture, clamped at its edges. It uses linear or nearest filtering
 * by request, and the result is registered with the base class through init.
 */
package com.valrerix.enginestable.Engines.Engine.Texture;

import android.opengl.GLES30;

import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.InvalidTextureSizeException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class DepthTexture extends TextureInstance {
    public DepthTexture(int width, int height) {
        // Smooth (linear) filtering is the default.
        this(width, height, true);
    }

    public DepthTexture(int width, int height, boolean filterSmooth){
        // Odd sizes drop by one, as in 513x257 to 512x256; a size of 1 becomes 0 and fails the
        // check below.
        if (!Mathf.isEven(width)) width -= 1;
        if (!Mathf.isEven(height)) height -= 1;

        // Rejects any width or height of 1 or less, including negatives, once rounding is done.
        if (!(width > 0 && height > 0)) {
            throw new InvalidTextureSizeException("Width and height can't be <= 0");
        }

        //Store here this object texture
        int[] textures = new int[1];

        OGLES.glGenTextures(1, textures, 0);

        //Retrive the texture
        int textureId = textures[0];

        //Bind this texture
        OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);

        // Unsigned-int depth storage with null data, so no depth values are uploaded; contents are
        // undefined until rendered.
        OGLES.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_DEPTH_COMPONENT, width, height, 0, GLES30.GL_DEPTH_COMPONENT, GLES30.GL_UNSIGNED_INT, null);


        //Nearest filtering unless smooth filtering is requested
        if (!filterSmooth){
            OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
            OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        }else{
            OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        }

        // Set wrapping mode
        OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        // Unbinding keeps later texture calls off this texture.
        OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, 0); // Unbind

        // init receives the rounded size and the generated id.
        init(width, height, textureId, true);
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        // Reports the Depth format, unlike the Color format reported by ColorTexture.
        return TextureConfig.Format.Depth;
    }
}
