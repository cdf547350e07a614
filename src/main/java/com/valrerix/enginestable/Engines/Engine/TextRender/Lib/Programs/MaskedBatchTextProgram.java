/*
 * Holds the shader pair for drawing batched text glyphs with optional rectangular clipping. The
 * vertex shader picks one of 24 model matrices per vertex and passes the transformed position to
 * the fragment shader as o_screenCoord. The fragment shader tests that position against two
 * rectangles and the glyph's alpha. init hands both sources and the attribute list to the base
 * Program.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Programs;

import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.AttribVariable;

public class MaskedBatchTextProgram extends Program {

    /**
     * Each vertex carries its matrix slot as a float, cast to int, so one batch can place up to 24
     * differently transformed glyphs; for example, a_MVPMatrixIndex 3.0 selects u_MVPMatrix[3].
     * o_screenCoord is taken before u_VMatrix and u_PMatrix are applied, so the mask rectangles
     * are compared against the u_MVPMatrix result, not clip space.
     */
    private static final String vertexShaderCode =
                    "uniform mat4 u_MVPMatrix[24];      \n" +	//Matriz de rotação, scale e translate.
                    "attribute float a_MVPMatrixIndex; \n" +
                    "attribute vec4 a_Position;     \n" +	//Vertex Position
                    "attribute vec2 a_TexCoordinate;\n" +	//UVs
                    "uniform mat4 u_PMatrix;\n" +			//Projection Matrix
                    "uniform mat4 u_VMatrix;\n" +			//View Matrix
                    "varying vec2 v_TexCoordinate;  \n" +	//UVs no Fragment
                    "varying vec2 o_screenCoord;\n" +	//Coordenada na screen
                    "void main()\n" +
                    "{\n" +
                    "   int mvpMatrixIndex = int(a_MVPMatrixIndex); \n" +
                    "   vec4 gp = u_MVPMatrix[mvpMatrixIndex] * a_Position;\n" +
                    "   o_screenCoord = vec2(gp.x, gp.y);\n" +

                    "   v_TexCoordinate = a_TexCoordinate;\n" +					// Pass through the texture coordinate.
                    "   gl_Position = u_PMatrix * u_VMatrix * gp;\n" +	// projection * view * transformed vertex
                    "}\n";

    /**
     * Rectangles are (x, y, width, height) with inclusive edges: u_screenRect (10, 20, 100, 50)
     * keeps x 10..110 and y 20..70. Each mask applies only when its enable flag is exactly 1.0;
     * any other value gives intensity 1. getMask maps the point to 0..1 inside u_maskRect and
     * samples the mask's alpha, so x 35 in a rect at x 10 with width 100 gives xp 0.25. main
     * discards in this order: outside the screen rect, glyph alpha at or below 0.5, then mask
     * intensity at or below 0. The glyph texture only gates pixels; the colour comes from u_Color,
     * with its alpha scaled by the mask intensity.
     */
    private static final String fragmentShaderCode =
            "uniform sampler2D u_Texture;\n" +
                    "precision mediump float;\n" 		+	// Set precision.
                    "uniform vec4 u_Color;\n"			+	// Difuse
                    "varying vec2 v_TexCoordinate;\n"	+	// Texture on fragment
                    "uniform sampler2D u_maskTexture;\n"     +
                    "uniform mediump vec4 u_maskRect;\n" +
                    "uniform lowp float u_enableMask;\n" +
                    "uniform mediump vec4 u_screenRect;\n" +
                    "uniform lowp float u_enableScreenMask;" +
                    "varying vec2 o_screenCoord;\n\n\n" +


                    "float getScreenMask(){\n" +
                    "    float maskIntensity = 1.0;\n\n" +

                    "    float x = o_screenCoord.x;\n" +
                    "    float y = o_screenCoord.y;\n\n" +

                    "    float minX = u_screenRect.x;\n" +
                    "    float maxX = u_screenRect.z + u_screenRect.x;\n\n" +

                    "    float minY = u_screenRect.y;\n" +
                    "    float maxY = u_screenRect.w + u_screenRect.y;\n\n" +

                    "    if(u_enableScreenMask == 1.0){\n" +
                    "        maskIntensity = 0.0;\n" +
                    "        if(x >= minX && x <= maxX){\n" +
                    "            if(y >= minY && y <= maxY){\n" +
                    "                maskIntensity = 1.0;\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +

                    "    return maskIntensity;\n" +
                    "}" +
                    "float getMask(){\n" +
                    "    float maskIntensity = 1.0;\n" +
                    "    if(u_enableMask == 1.0){\n" +
                    "        float x = o_screenCoord.x;\n" +
                    "        float y = o_screenCoord.y;\n\n" +

                    "        float minX = u_maskRect.x;\n" +
                    "        float maxX = u_maskRect.z + u_maskRect.x;\n\n" +

                    "        float minY = u_maskRect.y;\n" +
                    "        float maxY = u_maskRect.w + u_maskRect.y;\n\n" +

                    "        maskIntensity = 0.0;\n" +
                    "        if(x >= minX && x <= maxX){\n" +
                    "            if(y >= minY && y <= maxY){\n" +
                    "                float xp = (x - minX) / (maxX - minX);\n" +
                    "                float yp = (y - minY) / (maxY - minY);\n\n" +

                    "                maskIntensity = texture2D( u_maskTexture, vec2(xp, yp) ).a;\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "    return maskIntensity;\n" +
                    "}\n\n" +

                    "void main()\n"		+			// The entry point for our fragment shader.
                    "{\n"				+
                    " if(getScreenMask() <= 0.0){ discard; }" +
                    "   float a = texture2D(u_Texture, v_TexCoordinate).w;\n" +
                    "   if(a <= 0.5){\n" +
                    "      discard;\n" +
                    "   }\n" +
                    "   float maskIntensity = getMask();\n" +
                    "   if(maskIntensity <= 0.0){ discard; }\n"+
                    "   gl_FragColor = u_Color * vec4(1.0,1.0,1.0, maskIntensity);\n" +
                    "}\n";

    /**
     * Lists the three per-vertex attributes the vertex shader declares; values prefixed u_ are
     * uniforms and are not listed here.
     */
    private static final AttribVariable[] programVariables=
            {
                    AttribVariable.A_Position,
                    AttribVariable.A_TexCoordinate,
                    AttribVariable.A_MVPMatrixIndex
            };

    @Override
    public void init() {
        // Both sources stay plain static strings until this call passes them to the base class.
        super.init(vertexShaderCode,fragmentShaderCode,programVariables);
    }
}
