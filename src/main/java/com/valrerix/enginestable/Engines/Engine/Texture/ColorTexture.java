/*
 * Allocates an empty linear-filtered, edge-clamped 2D colour texture and registers it with the
 * base class through init. The storage format depends on the Android version and the loaded
 * world's light settings.
 */
package com.valrerix.enginestable.Engines.Engine.Texture;

import android.opengl.GLES30;
import android.os.Build;

import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.InvalidTextureSizeException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class ColorTexture extends TextureInstance{
    public ColorTexture(int width, int height){
        // Odd sizes are rounded down to even: 641x481 becomes 640x480, and 1 becomes 0, which the
        // check below then rejects.
        if (!Mathf.isEven(width)) width -= 1;
        if (!Mathf.isEven(height)) height -= 1;

        // After rounding, a width or height of 1 or less, including negatives, throws.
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

        OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        // The float format is used only on Android 12 (S) or newer with high definition rendering
        // enabled. Because of short-circuiting, WorldController.loadedWorld is read only on those
        // versions, and there it must not be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && WorldController.loadedWorld.getLigthSettings().highDefinitionRendering){
            // Null data allocates storage without filling it; contents stay undefined until drawn
            // into.
            OGLES.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA32F, width, height, 0, GLES30.GL_RGBA, GLES30.GL_FLOAT, null);
        }else{
            OGLES.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, 		   width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        }

        // Set wrapping mode
        OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        OGLES.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        // Unbinding stops later texture calls from changing this texture by accident.
        OGLES.glBindTexture(GLES30.GL_TEXTURE_2D, 0); // Unbind

        // The base class receives the rounded size, not the requested one.
        init(width, height, textureId, true);
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        return TextureConfig.Format.Color;
    }
}
