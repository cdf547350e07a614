package com.valrerix.enginestable.Engines.Engine.TextRender.Lib;

import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Programs.Program;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

/**
 * The GL objects of one loaded font: its program and glyph atlas texture.
 */
public class GLTextOGLPointers {
    public final Program program;
    public int textureId;

    public GLTextOGLPointers(Program program, int textureId) {
        this.program = program;
        this.textureId = textureId;
    }

    public void destroy() {
        program.delete();
        if (textureId > 0) {
            OGLES.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
