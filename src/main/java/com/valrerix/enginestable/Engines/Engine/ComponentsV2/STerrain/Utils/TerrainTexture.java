/*
 * Fills a scratch texture with colors from a caller-supplied PaintListener, treating the texture
 * as a width by height window onto a larger table whose origin is tableStartX, tableStartY.
 * parallelUpdate creates or resizes the texture and repaints it when the window moved, the size
 * changed or a repaint was requested, then marks the result as pending. update then calls apply on
 * the texture and clears that mark, so new pixels reach the texture only after both calls, in that
 * order. Painting either samples each pixel directly or, in the border mode, averages edge and
 * corner pixels with their neighbours just outside the window when those lie inside the table.
 * Three nested listeners supply constant colors.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils;

import android.graphics.Bitmap;
import android.os.Build;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.ScratchTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

public class TerrainTexture {

    /**
     * Null until the first parallelUpdate and again after destroy; replaced whenever the requested
     * size differs from its own.
     */
    private TextureInstance texture;

    /**
     * Table position of texture pixel (0,0); every sample adds these to the local x and z.
     */
    private int tableStartX, tableStartY;

    /**
     * Repaint request consumed by the next parallelUpdate; set by the constructor, by a change of
     * origin and by applyBitmap.
     */
    private boolean updateBitmap = false;

    /**
     * One reusable color per thread, so paints on different threads do not write into the same
     * ColorINT, and no color is allocated per pixel.
     */
    private static final ThreadLocal<ColorINT> colorTL = new ThreadLocal<ColorINT>() {
        @Override
        protected ColorINT initialValue() {
            return new ColorINT();
        }
    };

    /**
     * Per-channel adapters let each border helper take one getter and run the same averaging for
     * red, green, blue and alpha.
     */
    private final GetChannelListener getR = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelR(x, y);
        }
    };
    private final GetChannelListener getG = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelG(x, y);
        }
    };
    private final GetChannelListener getB = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelB(x, y);
        }
    };
    private final GetChannelListener getA = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelA(x, y);
        }
    };

    private final PaintListener paintListener;
    /**
     * Set to the size last passed to parallelUpdate; the paint loops are bounded by these fields
     * rather than by the texture's own size.
     */
    private int width;
    private int height;
    private final PaintMode paintMode;
    private final TextureConfig.Filter filter;
    private final Bitmap.Config config = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Bitmap.Config.RGBA_F16 : Bitmap.Config.ARGB_8888;

    /**
     * Set after a repaint and cleared by update once apply has run, so each repaint leads to one
     * apply.
     */
    private boolean pendingApplyTexture;

    /**
     * Normal samples every pixel at its own table position; BillinearBorders does the same for
     * interior pixels but blends edge and corner pixels with adjacent table cells outside the
     * window.
     */
    public enum PaintMode {
        Normal, BillinearBorders
    }

    /**
     * Only stores settings; the texture is created by the first parallelUpdate, and the repaint
     * flag starts set.
     */
    public TerrainTexture(int sizeX, int sizeY, PaintListener paintListener, PaintMode paintMode, TextureConfig.Filter filter) {
        width = sizeX;
        height = sizeY;
        this.paintListener = paintListener;
        updateBitmap = true;
        this.paintMode = paintMode;
        this.filter = filter;
    }

    /**
     * The square overloads default to border blending and nearest filtering where those are not
     * given.
     */
    public TerrainTexture(int size, PaintListener paintListener) {
        this(size, size, paintListener, PaintMode.BillinearBorders, TextureConfig.Filter.Nearest);
    }

    public TerrainTexture(int size, PaintListener paintListener, PaintMode paintMode) {
        this(size, size, paintListener, paintMode, TextureConfig.Filter.Nearest);
    }

    public TerrainTexture(int size, PaintListener paintListener, TextureConfig.Filter filter) {
        this(size, size, paintListener, PaintMode.BillinearBorders, filter);
    }

    public TerrainTexture(int size, PaintListener paintListener, PaintMode paintMode, TextureConfig.Filter filter) {
        this(size, size, paintListener, paintMode, filter);
    }

    public void parallelUpdate(int size, int tableStartX, int tableStartY) {
        parallelUpdate(size, size, tableStartX, tableStartY);
    }

    public void parallelUpdate(int sizeX, int sizeY, int tableStartX, int tableStartY) {
        width = sizeX;
        height = sizeY;

        // A moved window needs a repaint even at the same size; the origin is stored before
        // painting because the border helpers read these fields.
        if (this.tableStartX != tableStartX || this.tableStartY != tableStartY) {
            updateBitmap = true;
            this.tableStartX = tableStartX;
            this.tableStartY = tableStartY;
        }

        boolean bitmapRecreated = false;

        // The old texture is destroyed before its replacement is built with clamp wrapping, the
        // constructor's filter and no mipmaps, so every size change also triggers a full repaint.
        if (texture == null
                || texture.getWidth() != sizeX
                || texture.getHeight() != sizeY) {
            bitmapRecreated = true;
            if (texture != null)
                texture.destroyImmediate();

            TextureConfig config = new TextureConfig();
            config.wrap = TextureConfig.Wrap.Clamp;
            config.filter = filter;
            config.genMipmaps = false;
            config.allowModifications = true;

            texture = new ScratchTexture(sizeX, sizeY, config);
        }

        // Painting writes pixels here, but the texture is only marked pending; update performs the
        // apply step.
        if (bitmapRecreated || updateBitmap) {
            paintHeightmap();

            updateBitmap = false;
            pendingApplyTexture = true;
        }
    }

    /**
     * Does nothing until a repaint has happened; if the texture was destroyed meanwhile, the flag
     * stays set until a later call finds a texture.
     */
    public void update() {
        if (pendingApplyTexture) {
            if (texture != null) {
                texture.apply();
                pendingApplyTexture = false;
            }
        }
    }

    /**
     * Makes the next parallelUpdate repaint even when position and size are unchanged.
     */
    public void applyBitmap() {
        updateBitmap = true;
    }

    /**
     * Reads the table resolution before beginPaint, and beginPaint runs once before any pixel is
     * sampled. Each pixel's channels go into the shared ColorINT in the order a, r, g, b before
     * set copies it into the texture.
     */
    private void paintHeightmap() {
        int tableResolution = paintListener.getTableResolution();

        paintListener.beginPaint();

        ColorINT cint = colorTL.get();

        // Left and right columns skip their first and last rows, and top and bottom rows skip
        // their first and last columns; the four corners are painted afterwards by their own
        // helpers, so each pixel is written once when both sizes are at least 2.
        if (paintMode == PaintMode.BillinearBorders) {
            // Only paints the borders with billinear
            for (int z = 1; z < height - 1; z++) {

                int x = 0;

                int globalZ = tableStartY + z;
                int globalX = tableStartX + x;

                // Left-column pixels blend with the cell one step left; with tableStartX 0 that
                // cell is at -1, out of range, so the pixel keeps its own sample.
                float r = getFirstCollumChannel(tableResolution, x, globalX, globalZ, getR);
                float g = getFirstCollumChannel(tableResolution, x, globalX, globalZ, getG);
                float b = getFirstCollumChannel(tableResolution, x, globalX, globalZ, getB);
                float a = getFirstCollumChannel(tableResolution, x, globalX, globalZ, getA);

                cint.setFloats(a, r, g, b);
                texture.set(x, z, cint);
            }
            for (int z = 1; z < height - 1; z++) {
                int x = width - 1;

                int globalZ = tableStartY + z;
                int globalX = tableStartX + x;

                // Right-column pixels blend with the cell just past the window; with tableStartX
                // 0, width 64 and table resolution 64 that is x 64, outside the table, so no
                // blending happens.
                float r = getLastCollumChannel(tableResolution, x, globalX, globalZ, getR);
                float g = getLastCollumChannel(tableResolution, x, globalX, globalZ, getG);
                float b = getLastCollumChannel(tableResolution, x, globalX, globalZ, getB);
                float a = getLastCollumChannel(tableResolution, x, globalX, globalZ, getA);

                cint.setFloats(a, r, g, b);
                texture.set(x, z, cint);
            }

            for (int x = 1; x < width - 1; x++) {
                int z = 0;

                int globalZ = tableStartY + z;
                int globalX = tableStartX + x;

                // Top-row pixels blend with the cell one row above the window, when it lies in the
                // table.
                float r = getFirstLineChannel(tableResolution, z, globalX, globalZ, getR);
                float g = getFirstLineChannel(tableResolution, z, globalX, globalZ, getG);
                float b = getFirstLineChannel(tableResolution, z, globalX, globalZ, getB);
                float a = getFirstLineChannel(tableResolution, z, globalX, globalZ, getA);

                cint.setFloats(a, r, g, b);
                texture.set(x, z, cint);
            }
            for (int x = 1; x < width - 1; x++) {
                int z = height - 1;

                int globalZ = tableStartY + z;
                int globalX = tableStartX + x;

                // Bottom-row pixels blend with the cell one row below the window, when it lies in
                // the table.
                float r = getLastLineChannel(tableResolution, z, globalX, globalZ, getR);
                float g = getLastLineChannel(tableResolution, z, globalX, globalZ, getG);
                float b = getLastLineChannel(tableResolution, z, globalX, globalZ, getB);
                float a = getLastLineChannel(tableResolution, z, globalX, globalZ, getA);

                cint.setFloats(a, r, g, b);
                texture.set(x, z, cint);
            }

            int x = 0;
            int z = 0;

            int globalZ = tableStartY + z;
            int globalX = tableStartX + x;

            // Each corner averages up to four cells: its own, the outside horizontal neighbour,
            // the outside vertical neighbour, and the diagonal one, which counts only when both of
            // its coordinates are in the table.
            float rR = getTopLeft(tableResolution, x, z, globalX, globalZ, getR);
            float rG = getTopLeft(tableResolution, x, z, globalX, globalZ, getG);
            float rB = getTopLeft(tableResolution, x, z, globalX, globalZ, getB);
            float rA = getTopLeft(tableResolution, x, z, globalX, globalZ, getA);

            cint.setFloats(rA, rR, rG, rB);
            texture.set(x, z, cint);

            // With a width of 1 this is x 0 again, so the right-hand corners overwrite the
            // left-hand ones.
            x = width - 1;
            z = 0;

            globalZ = tableStartY + z;
            globalX = tableStartX + x;

            rR = getTopRight(tableResolution, x, z, globalX, globalZ, getR);
            rG = getTopRight(tableResolution, x, z, globalX, globalZ, getG);
            rB = getTopRight(tableResolution, x, z, globalX, globalZ, getB);
            rA = getTopRight(tableResolution, x, z, globalX, globalZ, getA);

            cint.setFloats(rA, rR, rG, rB);
            texture.set(x, z, cint);

            x = 0;
            z = height - 1;

            globalZ = tableStartY + z;
            globalX = tableStartX + x;

            rR = getBottomLeft(tableResolution, x, z, globalX, globalZ, getR);
            rG = getBottomLeft(tableResolution, x, z, globalX, globalZ, getG);
            rB = getBottomLeft(tableResolution, x, z, globalX, globalZ, getB);
            rA = getBottomLeft(tableResolution, x, z, globalX, globalZ, getA);

            cint.setFloats(rA, rR, rG, rB);
            // An out-of-range write here is printed with the window size and coordinate, and
            // painting continues with the last corner.
            try {
                texture.set(x, z, cint);
            } catch (IndexOutOfBoundsException illegalArgumentException) {
                System.out.println("INFO ERROR: " + width + ", " + height + " vs " + x + ", " + z);
                illegalArgumentException.printStackTrace();
            }

            x = width - 1;
            z = height - 1;

            globalZ = tableStartY + z;
            globalX = tableStartX + x;

            rR = getBottomRight(tableResolution, x, z, globalX, globalZ, getR);
            rG = getBottomRight(tableResolution, x, z, globalX, globalZ, getG);
            rB = getBottomRight(tableResolution, x, z, globalX, globalZ, getB);
            rA = getBottomRight(tableResolution, x, z, globalX, globalZ, getA);

            cint.setFloats(rA, rR, rG, rB);
            texture.set(x, z, cint);

            // Interior pixels are sampled directly, without any blending.
            for (int xIT = 1; xIT < width - 1; xIT++) {
                for (int zIT = 1; zIT < height - 1; zIT++) {
                    int globalXIT = tableStartX + xIT;
                    int globalZIT = tableStartY + zIT;

                    float r = getR.get(globalXIT, globalZIT);
                    float g = getG.get(globalXIT, globalZIT);
                    float b = getB.get(globalXIT, globalZIT);
                    float a = getA.get(globalXIT, globalZIT);

                    cint.setFloats(a, r, g, b);
                    texture.set(xIT, zIT, cint);
                }
            }

        } else if (paintMode == PaintMode.Normal) {
            // Each pixel is sampled at its own table position, so the listener is never asked for
            // a cell outside the window.
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < height; z++) {

                    int globalZ = tableStartY + z;
                    int globalX = tableStartX + x;

                    float r = getR.get(globalX, globalZ);
                    float g = getG.get(globalX, globalZ);
                    float b = getB.get(globalX, globalZ);
                    float a = getA.get(globalX, globalZ);

                    cint.setFloats(a, r, g, b);

                    texture.set(x, z, cint);
                }
            }
        }

    }

    /**
     * auxX and auxZ equal globalX + 1 and globalZ + 1; only these neighbour coordinates are
     * range-checked. aux counts the samples taken, starting at 1 for the pixel itself. With both
     * starts 0, pixel (63,63) and resolution 128, all four samples are in range and their sum is
     * divided by 4; at resolution 64 only the pixel itself counts.
     */
    private float getBottomRight(int tableResolution, int x, int z, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);
        float aux = 1;

        int auxX;
        int auxZ;

        auxX = tableStartX + x + 1;
        if (auxX >= 0 && auxX < tableResolution) {
            value += getter.get(auxX, globalZ);
            aux++;
        }

        auxZ = tableStartY + z + 1;
        if (auxZ >= 0 && auxZ < tableResolution) {
            value += getter.get(globalX, auxZ);
            aux++;
        }

        if (auxX >= 0 && auxX < tableResolution)
            if (auxZ >= 0 && auxZ < tableResolution) {
                value += getter.get(auxX, auxZ);
                aux++;
            }

        return value / aux;
    }

    /**
     * Same scheme as getBottomRight, but the horizontal neighbour is one step left, at globalX -
     * 1.
     */
    private float getBottomLeft(int tableResolution, int x, int z, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);
        float aux = 1;

        int auxX;
        int auxZ;

        auxX = tableStartX + x - 1;
        if (auxX >= 0 && auxX < tableResolution) {
            value += getter.get(auxX, globalZ);
            aux++;
        }

        auxZ = tableStartY + z + 1;
        if (auxZ >= 0 && auxZ < tableResolution) {
            value += getter.get(globalX, auxZ);
            aux++;
        }

        if (auxX >= 0 && auxX < tableResolution)
            if (auxZ >= 0 && auxZ < tableResolution) {
                value += getter.get(auxX, auxZ);
                aux++;
            }

        return value / aux;
    }

    /**
     * Same scheme, with the neighbour to the right and the one above, at globalZ - 1.
     */
    private float getTopRight(int tableResolution, int x, int z, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);
        float aux = 1;

        int auxX;
        int auxZ;

        auxX = tableStartX + x + 1;
        if (auxX >= 0 && auxX < tableResolution) {
            value += getter.get(auxX, globalZ);
            aux++;
        }

        auxZ = tableStartY + z - 1;
        if (auxZ >= 0 && auxZ < tableResolution) {
            value += getter.get(globalX, auxZ);
            aux++;
        }

        if (auxX >= 0 && auxX < tableResolution)
            if (auxZ >= 0 && auxZ < tableResolution) {
                value += getter.get(auxX, auxZ);
                aux++;
            }

        return value / aux;
    }

    /**
     * Same scheme, stepping left and up; at the table origin both neighbours are at -1, so the
     * result is the sample itself.
     */
    private float getTopLeft(int tableResolution, int x, int z, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);
        float aux = 1;

        int auxX;
        int auxZ;

        auxX = tableStartX + x - 1;
        if (auxX >= 0 && auxX < tableResolution) {
            value += getter.get(auxX, globalZ);
            aux++;
        }

        auxZ = tableStartY + z - 1;
        if (auxZ >= 0 && auxZ < tableResolution) {
            value += getter.get(globalX, auxZ);
            aux++;
        }

        if (auxX >= 0 && auxX < tableResolution)
            if (auxZ >= 0 && auxZ < tableResolution) {
                value += getter.get(auxX, auxZ);
                aux++;
            }

        return value / aux;
    }

    /**
     * Averages with the cell at globalZ + 1 when it lies in the table, otherwise returns the
     * sample unchanged; samples 0.2 and 0.6 give 0.4.
     */
    private float getLastLineChannel(int tableResolution, int z, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);

        int auxZ = tableStartY + z + 1;
        if (auxZ >= 0 && auxZ < tableResolution) {
            value += getter.get(globalX, auxZ);
            value /= 2;
        }

        return value;
    }

    /**
     * Like getLastLineChannel, but looks at the cell one row above, at globalZ - 1.
     */
    private float getFirstLineChannel(int tableResolution, int z, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);

        int auxZ = tableStartY + z - 1;
        if (auxZ >= 0 && auxZ < tableResolution) {
            value += getter.get(globalX, auxZ);
            value /= 2;
        }

        return value;
    }

    /**
     * Averages with the cell at globalX + 1 when that x is inside the table.
     */
    private float getLastCollumChannel(int tableResolution, int x, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);

        int auxX = tableStartX + x + 1;
        if (auxX >= 0 && auxX < tableResolution) {
            value += getter.get(auxX, globalZ);
            value /= 2;
        }

        return value;
    }

    /**
     * Averages with the cell at globalX - 1, which is skipped whenever the window starts at table
     * x 0.
     */
    private float getFirstCollumChannel(int tableResolution, int x, int globalX, int globalZ, GetChannelListener getter) {
        float value = getter.get(globalX, globalZ);

        int auxX = tableStartX + x - 1;
        if (auxX >= 0 && auxX < tableResolution) {
            value += getter.get(auxX, globalZ);
            value /= 2;
        }

        return value;
    }

    private int determineBitmapIndex(int x, int z) {
        return (z * height) + x;
    }

    /**
     * Null before the first parallelUpdate and after destroy, so callers must check before use.
     */
    public TextureInstance getTexture() {
        return texture;
    }

    /**
     * Last requested size; it stays set after destroy even though no texture exists.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Repeated calls are harmless; a later parallelUpdate sees the null texture, builds a new one
     * and repaints it.
     */
    public void destroy() {
        if (texture != null) {
            texture.destroyImmediate();
            texture = null;
        }
    }

    /**
     * Supplies colors by table coordinate; cells outside the window are asked for only in border
     * mode, and only when they fall inside the table.
     */
    public interface PaintListener {

        void beginPaint();

        /**
         * Bounds border-mode neighbour lookups: a neighbour is used only if its coordinate is at
         * least 0 and below this value on each checked axis.
         */
        int getTableResolution();

        float getPixelR(int x, int y);

        float getPixelG(int x, int y);

        float getPixelB(int x, int y);

        float getPixelA(int x, int y);

    }

    /**
     * Reads one channel at a table coordinate; the four adapters above map it to the listener's
     * per-channel getters.
     */
    interface GetChannelListener {
        float get(int x, int y);
    }

    /**
     * The constant listeners report a table resolution of 0, so border mode finds no neighbour in
     * range and every pixel gets the constant; this one returns 0 on every channel, alpha
     * included.
     */
    public static class AbsEmptyPaintListener implements PaintListener {

        @Override
        public void beginPaint() {

        }

        @Override
        public int getTableResolution() {
            return 0;
        }

        @Override
        public float getPixelR(int x, int y) {
            return 0;
        }

        @Override
        public float getPixelG(int x, int y) {
            return 0;
        }

        @Override
        public float getPixelB(int x, int y) {
            return 0;
        }

        @Override
        public float getPixelA(int x, int y) {
            return 0;
        }
    }

    /**
     * Returns 1 on all four channels, giving opaque white.
     */
    public static class AbsWhitePaintListener implements PaintListener {

        @Override
        public void beginPaint() {

        }

        @Override
        public int getTableResolution() {
            return 0;
        }

        @Override
        public float getPixelR(int x, int y) {
            return 1;
        }

        @Override
        public float getPixelG(int x, int y) {
            return 1;
        }

        @Override
        public float getPixelB(int x, int y) {
            return 1;
        }

        @Override
        public float getPixelA(int x, int y) {
            return 1;
        }
    }

    /**
     * Returns 0 for red, green and blue with alpha 1, giving opaque black.
     */
    public static class AbsBlackPaintListener implements PaintListener {

        @Override
        public void beginPaint() {

        }

        @Override
        public int getTableResolution() {
            return 0;
        }

        @Override
        public float getPixelR(int x, int y) {
            return 0;
        }

        @Override
        public float getPixelG(int x, int y) {
            return 0;
        }

        @Override
        public float getPixelB(int x, int y) {
            return 0;
        }

        @Override
        public float getPixelA(int x, int y) {
            return 1;
        }
    }

}
