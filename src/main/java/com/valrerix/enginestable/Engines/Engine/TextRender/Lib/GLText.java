/*
 * Renders ASCII text with OpenGL ES 2 from a single glyph atlas. load() draws each printable
 * character plus one fallback cell into a power-of-two bitmap, records each cell's texture
 * rectangle, uploads the bitmap and builds the shader program, and it must run on the GL thread
 * before begin(). Between begin() and end(), every draw call pushes one transform into a shared
 * array of 24 matrix slots and appends quads to a shared vertex array of 256 sprites. flush()
 * uploads both and issues one indexed draw, either when a limit is hit or at end(). Each vertex
 * carries its matrix slot index, so one draw call can hold strings with different transforms.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender.Lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Programs.MaskedBatchTextProgram;
import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Programs.Program;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Bitmap font renderer: load() rasterises the printable ASCII characters (32 to 126) of a font
 * file into a texture atlas; between begin() and end() the draw calls queue glyph quads, which
 * end() (or a full batch) draws in one call. Each queued string gets its own model matrix, at most
 * 24 per batch as the program allows.
 */
public class GLText {
    public static final int CHAR_START = 32;
    public static final int CHAR_END = 126;
    /**
     * 96 cells: the 95 characters 32 to 126 plus a last cell for anything outside that range.
     */
    public static final int CHAR_CNT = CHAR_END - CHAR_START + 2;
    /**
     * Index 95, drawn as a space and returned by charIndex for out-of-range characters.
     */
    private static final int CHAR_UNKNOWN = CHAR_CNT - 1;
    /**
     * Slots uploaded to u_MVPMatrix per flush; pushMatrix flushes before a 25th would be used.
     */
    private static final int MAX_MATRICES = 24;
    /**
     * Quads per batch; 256 quads use vertex indices up to 1023, well inside the unsigned short
     * range of the index buffer.
     */
    private static final int MAX_SPRITES = 256;
    /**
     * x, y, u, v and the matrix slot index, so the stride is 20 bytes.
     */
    private static final int FLOATS_PER_VERTEX = 5;

    private static final int GL_TEXTURE_2D = 3553;
    private static final int GL_TEXTURE0 = 33984;
    private static final int GL_RGBA = 6408;
    private static final int GL_UNSIGNED_BYTE = 5121;
    private static final int GL_FLOAT = 5126;
    private static final int GL_TRIANGLES = 4;
    private static final int GL_UNSIGNED_SHORT = 5123;

    /**
     * Widest advance among characters 32 to 126, which sets the atlas cell width.
     */
    public float charWidthMax;
    /**
     * Line height in unscaled pixels: ceil(|top| + |bottom|) of the font metrics.
     */
    public float charHeight;
    /**
     * Unscaled advance width per cell index, as measured by Paint.getTextWidths.
     */
    public final float[] charWidths = new float[CHAR_CNT];
    /**
     * Extra gap added after each character in unscaled pixels; getLineWidth counts it once per gap
     * between characters.
     */
    public float spaceX;
    /**
     * Program and atlas of the last successful load; null before that, so begin() needs load()
     * first.
     */
    public GLTextOGLPointers oglPointers;

    /**
     * Cell size is the integer max width or height plus twice the padding; textureSize is the
     * atlas edge in pixels.
     */
    private float cellWidth, cellHeight, textureSize;
    private float fontPadX, fontPadY;
    /**
     * Per cell: u left, v top, u right, v bottom, as fractions of textureSize.
     */
    private final float[][] regions = new float[CHAR_CNT][4];
    private float scaleX = 1f, scaleY = 1f;

    /**
     * CPU copy of the queued quads, four vertices each; flush copies the used prefix into
     * vertexBuffer.
     */
    private final float[] vertices = new float[MAX_SPRITES * 4 * FLOATS_PER_VERTEX];
    /**
     * Direct, native-order buffer, because glVertexAttribPointer with a Buffer reads client memory
     * from it at draw time.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(MAX_SPRITES * 4 * FLOATS_PER_VERTEX * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final ShortBuffer indexBuffer;
    /**
     * 16 floats per slot, sent together as the u_MVPMatrix array.
     */
    private final float[] matrices = new float[MAX_MATRICES * 16];
    private int spriteCount, matrixCount;
    private final float[] tmpMatrix = new float[16];
    private final float[] rotation = new float[16];

    public GLText() {
        // The index pattern never changes, so it is built once: quad k uses vertices 4k to 4k+3 as
        // triangles (0,1,2) and (2,3,0); for k = 1 that is 4,5,6 and 6,7,4.
        short[] indices = new short[MAX_SPRITES * 6];
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i] = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 2);
            indices[i + 3] = (short) (v + 2);
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) v;
        }
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Rewound so GL reads from the first index.
        indexBuffer.put(indices).position(0);
    }

    /**
     * Reads a TrueType/OpenType font from in at size pixels with padX/padY pixels around each
     * glyph cell, builds the atlas texture and the program. False when the font can't be read.
     */
    public boolean load(InputStream in, int size, int padX, int padY) {
        File fontFile = null;
        try {
            // Typeface.createFromFile needs a path, so the stream is copied into a temporary file
            // first; the finally block deletes it whatever the outcome.
            fontFile = File.createTempFile("gltext", ".ttf");
            try (FileOutputStream out = new FileOutputStream(fontFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            }
            Typeface typeface = Typeface.createFromFile(fontFile);
            return load(typeface, size, padX, padY);
        } catch (IOException | RuntimeException e) {
            // Read and decode failures, runtime ones included, are printed and reported as false;
            // oglPointers is only replaced at the end of a successful load.
            e.printStackTrace();
            return false;
        } finally {
            if (fontFile != null) fontFile.delete();
        }
    }

    private boolean load(Typeface typeface, int size, int padX, int padY) {
        fontPadX = padX;
        fontPadY = padY;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(0xffffffff);
        paint.setTypeface(typeface);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: top -20.3 and bottom 5.2 give ceil(25.5) = 26.
        float fontHeight = (float) Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));
        float fontDescent = (float) Math.ceil(Math.abs(metrics.descent));

        char[] chr = new char[1];
        float[] width = new float[1];
        charWidthMax = 0;
        // Each character is measured on its own; the largest advance sets the cell width.
        for (int c = CHAR_START; c <= CHAR_END; c++) {
            chr[0] = (char) c;
            paint.getTextWidths(chr, 0, 1, width);
            charWidths[c - CHAR_START] = width[0];
            charWidthMax = Math.max(charWidthMax, width[0]);
        }
        // The fallback cell takes the width of a space, matching the glyph drawn for it below.
        chr[0] = ' ';
        paint.getTextWidths(chr, 0, 1, width);
        charWidths[CHAR_UNKNOWN] = width[0];
        charHeight = fontHeight;

        // Example: charWidthMax 14.6 and padX 2 give 14 + 4 = 18 pixels.
        cellWidth = (int) charWidthMax + 2 * fontPadX;
        cellHeight = (int) charHeight + 2 * fontPadY;
        // Stops before the layout and the column division below for an empty cell.
        if (cellWidth <= 0 || cellHeight <= 0) return false;
        // the smallest power of two square holding all the cells (10 x 10 grid)
        float needed = Math.max(cellWidth, cellHeight) * 10;
        // Doubling from 64 stops at 4096: cells 18 by 30 need 300, giving 64, 128, 256, 512.
        textureSize = 64;
        while (textureSize < needed && textureSize < 4096) textureSize *= 2;

        int atlas = (int) textureSize;
        // ARGB_8888 keeps the antialiased edges; the paint is opaque white, so glyph coverage
        // shows in the alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(atlas, atlas, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmap.eraseColor(0x00000000);

        float x = fontPadX;
        // Baseline of the first row, counted from the cell's last pixel row so that the descent
        // and bottom pad fit below it.
        float y = cellHeight - 1 - fontDescent - fontPadY;
        int column = 0;
        // Cells per row; with the ten-cell sizing above this is at least 10 unless the 4096 cap
        // was hit, so the 96 cells fit in 10 rows.
        int columns = (int) (textureSize / cellWidth);
        for (int c = 0; c < CHAR_CNT; c++) {
            chr[0] = c == CHAR_UNKNOWN ? ' ' : (char) (c + CHAR_START);
            canvas.drawText(chr, 0, 1, x, y, paint);
            // Removing the pad and baseline offsets gives the cell's top-left corner; for the
            // first cell both are 0.
            float left = x - fontPadX;
            float top = y - (cellHeight - 1 - fontDescent - fontPadY);
            regions[c][0] = left / textureSize;
            regions[c][1] = top / textureSize;
            // Right and bottom use the cell's last pixel (size minus 1), not the next cell's
            // first.
            regions[c][2] = (left + cellWidth - 1) / textureSize;
            regions[c][3] = (top + cellHeight - 1) / textureSize;
            x += cellWidth;
            if (++column >= columns) {
                column = 0;
                x = fontPadX;
                y += cellHeight;
            }
        }

        // Bitmap pixels come back as packed ARGB ints, while GL_RGBA with unsigned bytes wants R,
        // G, B, A bytes in memory, so each int is unpacked in that order; the byte casts keep the
        // low 8 bits of each shift.
        int[] pixels = new int[atlas * atlas];
        bitmap.getPixels(pixels, 0, atlas, 0, 0, atlas, atlas);
        bitmap.recycle();
        ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        rgba.position(0);

        int[] ids = new int[1];
        OGLES.glGenTextures(1, ids, 0);
        OGLES.glBindTexture(GL_TEXTURE_2D, ids[0]);
        // Linear filtering smooths scaled glyphs, and clamping keeps edge cells from sampling the
        // opposite side of the atlas.
        OGLES.glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        OGLES.glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        OGLES.glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        OGLES.glTexParameteri(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        OGLES.glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, atlas, atlas, 0, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
        // Unbinding keeps later texture calls from altering the atlas; begin() binds it again.
        OGLES.glBindTexture(GL_TEXTURE_2D, 0);

        Program program = new MaskedBatchTextProgram();
        program.init();
        // The new texture and program exist before the old ones are freed, so a reload swaps them
        // in one step.
        if (oglPointers != null) oglPointers.destroy();
        oglPointers = new GLTextOGLPointers(program, ids[0]);
        return true;
    }

    public GLTextOGLPointers getOglPointers() {
        return oglPointers;
    }

    /**
     * Scale multiplies every glyph size and advance, for measuring and drawing alike, until it is
     * set again.
     */
    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    /**
     * Sets the scale later measurements are made at.
     */
    public void prepareForMeasure(float scale) {
        setScale(scale);
    }

    /**
     * Starts a batch in the given colour with the projection and view matrices.
     */
    public void begin(float red, float green, float blue, float alpha, float[] projectionMatrix, float[] viewMatrix) {
        // Uniforms are set once per batch, and their locations are looked up by name on every
        // call.
        int program = oglPointers.program.getHandle();
        OGLES.glUseProgram(program);
        OGLES.glUniform4f(OGLES.glGetUniformLocation(program, "u_Color"), red, green, blue, alpha);
        OGLES.glUniformMatrix4fv(OGLES.glGetUniformLocation(program, "u_PMatrix"), 1, false, projectionMatrix, 0);
        OGLES.glUniformMatrix4fv(OGLES.glGetUniformLocation(program, "u_VMatrix"), 1, false, viewMatrix, 0);
        // The atlas goes on texture unit 0, which u_Texture is pointed at below.
        OGLES.glActiveTexture(GL_TEXTURE0);
        OGLES.glBindTexture(GL_TEXTURE_2D, oglPointers.textureId);
        OGLES.glUniform1i(OGLES.glGetUniformLocation(program, "u_Texture"), 0);
        // Anything queued since the last end() is discarded.
        spriteCount = 0;
        matrixCount = 0;
    }

    /**
     * Draws the queued glyphs and ends the batch.
     */
    public void end() {
        // Queued glyphs are drawn before the attribute arrays that flush enabled are switched off.
        flush();
        // Every attribute the program has is disabled, so later draws with other programs don't
        // read these arrays.
        for (AttribVariable variable : AttribVariable.values()) {
            int location = oglPointers.program.getAttribute(variable);
            if (location >= 0) OGLES.glDisableVertexAttribArray(location);
        }
        OGLES.glUseProgram(0);
    }

    private void flush() {
        // An empty batch draws nothing, but the matrix count is still reset so that matrices
        // pushed for empty strings don't fill the 24 slots.
        if (spriteCount == 0) {
            matrixCount = 0;
            return;
        }
        Program program = oglPointers.program;
        int handle = program.getHandle();
        // Only the first matrixCount slots are sent; every queued vertex's slot index is below
        // matrixCount.
        OGLES.glUniformMatrix4fv(OGLES.glGetUniformLocation(handle, "u_MVPMatrix"), matrixCount, false, matrices, 0);

        vertexBuffer.clear();
        // clear() resets position and limit; only the queued prefix is copied, 20 floats per quad.
        vertexBuffer.put(vertices, 0, spriteCount * 4 * FLOATS_PER_VERTEX);
        int stride = FLOATS_PER_VERTEX * 4;
        // Offsets are in floats because attribute() positions the FloatBuffer: position at 0,
        // texture coordinate at 2, matrix index at 4.
        attribute(program.getAttribute(AttribVariable.A_Position), 2, 0, stride);
        attribute(program.getAttribute(AttribVariable.A_TexCoordinate), 2, 2, stride);
        attribute(program.getAttribute(AttribVariable.A_MVPMatrixIndex), 1, 4, stride);

        // Six indices per quad; the shared index buffer already covers 256 quads.
        indexBuffer.position(0);
        OGLES.glDrawElements(GL_TRIANGLES, spriteCount * 6, GL_UNSIGNED_SHORT, indexBuffer);
        spriteCount = 0;
        matrixCount = 0;
    }

    private void attribute(int location, int size, int offset, int stride) {
        // Attributes with location -1 are skipped.
        if (location < 0) return;
        vertexBuffer.position(offset);
        OGLES.glEnableVertexAttribArray(location);
        OGLES.glVertexAttribPointer(location, size, GL_FLOAT, false, stride, vertexBuffer);
    }

    private int pushMatrix(float[] matrix) {
        // A full set of slots is drawn first, so the new matrix takes slot 0.
        if (matrixCount >= MAX_MATRICES) flush();
        System.arraycopy(matrix, 0, matrices, matrixCount * 16, 16);
        return matrixCount++;
    }

    /**
     * A glyph quad from (x0, y0) bottom left to (x1, y1) top right; the atlas row 0 is the glyph
     * top.
     */
    private void addSprite(float x0, float y0, float x1, float y1, float[] region, int matrixIndex) {
        // When the vertex array is full, flush resets the slot count, but the quads still to come
        // keep using matrixIndex. The current string's matrix is saved, put back in the same slot
        // after the flush, and the count is set just past it so the next flush uploads it. Slots
        // below it then hold earlier matrices that no new quad refers to.
        if (spriteCount >= MAX_SPRITES) {
            float[] current = new float[16];
            System.arraycopy(matrices, matrixIndex * 16, current, 0, 16);
            flush();
            System.arraycopy(current, 0, matrices, matrixIndex * 16, 16);
            matrixCount = matrixIndex + 1;
        }
        // v grows downward in the atlas, so the bottom vertices take region[3] and the top ones
        // region[1].
        float vTop = region[1], vBottom = region[3];
        // The vertex order bottom-left, bottom-right, top-right, top-left matches the 0,1,2 and
        // 2,3,0 index pattern.
        int i = spriteCount * 4 * FLOATS_PER_VERTEX;
        i = putVertex(i, x0, y0, region[0], vBottom, matrixIndex);
        i = putVertex(i, x1, y0, region[2], vBottom, matrixIndex);
        i = putVertex(i, x1, y1, region[2], vTop, matrixIndex);
        putVertex(i, x0, y1, region[0], vTop, matrixIndex);
        spriteCount++;
    }

    private int putVertex(int i, float x, float y, float u, float v, int matrixIndex) {
        vertices[i] = x;
        vertices[i + 1] = y;
        vertices[i + 2] = u;
        vertices[i + 3] = v;
        // Stored as a float because all five values share one float buffer.
        vertices[i + 4] = matrixIndex;
        return i + FLOATS_PER_VERTEX;
    }

    private static int charIndex(char c) {
        int index = c - CHAR_START;
        // Example: 'A' (65) gives 33, while a tab (9) gives -23 and 'é' (233) gives 201, both
        // mapped to 95.
        return index < 0 || index >= CHAR_CNT - 1 ? CHAR_UNKNOWN : index;
    }

    /**
     * Width of one line at the current scale.
     */
    public float getLineWidth(String line) {
        // Sum of scaled advances plus spaceX between each pair, leaving out a trailing gap after
        // the last character; example: widths 10 and 12, spaceX 2 and scale 1 give 24. A newline
        // here counts as the fallback cell's width.
        float width = 0;
        for (int i = 0; i < line.length(); i++) {
            width += charWidths[charIndex(line.charAt(i))] * scaleX;
        }
        if (line.length() > 1) width += (line.length() - 1) * spaceX * scaleX;
        return width;
    }

    /**
     * Queues text in the xy plane of modelMatrix: lines start at the origin and go down -y.
     */
    public void draw3D(String text, float[] modelMatrix) {
        // The matrix is pushed even for an empty string; the slot is freed at the next flush.
        int matrixIndex = pushMatrix(modelMatrix);
        String[] lines = text.split("\n");
        // Quads are whole cells with their padding, so glyphW is wider than the advance by the
        // scaled padding.
        float glyphW = cellWidth * scaleX, glyphH = cellHeight * scaleY;
        for (int l = 0; l < lines.length; l++) {
            float x = 0;
            float top = -l * charHeight * scaleY;
            String line = lines[l];
            for (int i = 0; i < line.length(); i++) {
                int c = charIndex(line.charAt(i));
                // Shifting left by the pad lets the glyph ink, drawn padX into its cell, start at
                // the pen position x.
                float left = x - fontPadX * scaleX;
                addSprite(left, top - glyphH, left + glyphW, top, regions[c], matrixIndex);
                x += (charWidths[c] + spaceX) * scaleX;
            }
        }
    }

    /**
     * Queues text inside the screen box from (x, y - height) to (x + width, y) in the y-up pixel
     * space of the 2D matrices (y is the box's top edge), aligned by horizontal (0 left, 1 centre,
     * 2 right) and vertical (0 top, 1 middle, 2 bottom), at depth layer and turned by the angles
     * (degrees) around the box centre.
     */
    private void drawAligned(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height, int horizontal, int vertical) {
        // String.split drops trailing empty strings, so text ending in a newline has no empty last
        // line in either the drawing or blockH.
        String[] lines = text.split("\n");
        float lineH = charHeight * scaleY;
        float blockH = lines.length * lineH;
        float top = y;
        // Example: y 500, height 100 and two lines of 20 (blockH 40): middle gives top 470, and
        // bottom gives 440, which puts the last line's bottom on the box bottom at 400.
        if (vertical == 1) top -= (height - blockH) / 2f;
        else if (vertical == 2) top = y - height + blockH;

        // Translating to the box centre at z = layer, rotating, then translating back turns the
        // glyphs about the centre at the layer's depth.
        float cx = x + width / 2f, cy = y - height / 2f;
        Matrix.setIdentityM(tmpMatrix, 0);
        Matrix.translateM(tmpMatrix, 0, cx, cy, layer);
        Matrix.setRotateEulerM(rotation, 0, rx, ry, rz);
        // Matrix.multiplyMM must not write into one of its own inputs, hence the clone.
        Matrix.multiplyMM(tmpMatrix, 0, tmpMatrix.clone(), 0, rotation, 0);
        Matrix.translateM(tmpMatrix, 0, -cx, -cy, 0);
        int matrixIndex = pushMatrix(tmpMatrix);

        float glyphW = cellWidth * scaleX, glyphH = cellHeight * scaleY;
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            float lineW = getLineWidth(line);
            float lx = x;
            // Example: width 200 and lineW 120 give lx = x + 40 when centred and x + 80 when
            // right-aligned.
            if (horizontal == 1) lx += (width - lineW) / 2f;
            else if (horizontal == 2) lx += width - lineW;
            float lineTop = top - l * lineH;
            for (int i = 0; i < line.length(); i++) {
                int c = charIndex(line.charAt(i));
                float left = lx - fontPadX * scaleX;
                addSprite(left, lineTop - glyphH, left + glyphW, lineTop, regions[c], matrixIndex);
                lx += (charWidths[c] + spaceX) * scaleX;
            }
        }
    }

    /**
     * Each of the nine wrappers fixes horizontal and vertical to 0, 1 or 2 in drawAligned.
     */
    public void drawTopLeft(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 0, 0);
    }

    public void drawTopCenter(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 1, 0);
    }

    public void drawTopRight(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 2, 0);
    }

    public void drawMiddleLeft(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 0, 1);
    }

    public void drawMiddleCenter(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 1, 1);
    }

    public void drawMiddleRight(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 2, 1);
    }

    public void drawBottomLeft(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 0, 2);
    }

    public void drawBottomCenter(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 1, 2);
    }

    public void drawBottomRight(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 2, 2);
    }
}
