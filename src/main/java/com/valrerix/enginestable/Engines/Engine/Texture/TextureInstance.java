/*
 * Defines the base texture type: a GL texture ID and a size. Every pixel, resize, paint, apply,
 * native-texture and format operation throws UnsupportedTextureOperation or RuntimeException until
 * a subclass overrides it. One static TextureBufferCleaner is shared by all instances. init
 * registers an instance with it when auto-cleaning is requested, destroyImmediate asks it on the
 * engine thread to delete that instance, and its listener frees a GL texture by ID. The nested
 * PixelBuffer and ResizeFilter types let a resize copy pixels between two NativeTextures without
 * knowing how they store them.
 */
package com.valrerix.enginestable.Engines.Engine.Texture;

import JAVARuntime.Texture;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.NativeTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureBufferCleaner;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureReference;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FormatDictionaries;

public class TextureInstance {
    /**
     * Called by the cleaner with a GL texture ID; deletes exactly that one texture name.
     */
    private static final TextureBufferCleaner bufferCleaner = new TextureBufferCleaner(new TextureBufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(int id) {
            OGLES.glDeleteTextures(1, new int[]{id}, 0);
        }
    });

    /**
     * garbage is set only by setGarbage and makes destroyImmediate throw; usesAutoCleaner records
     * that init registered this instance with the cleaner, and destroyImmediate does nothing
     * without it.
     */
    private boolean garbage, usesAutoCleaner;
    /**
     * JAVARuntime wrapper, created lazily and cached by toJAVARuntime so that each call returns
     * the same object.
     */
    Texture run;
    /**
     * Package-private so that subclasses in this package, such as ScratchTexture, set them
     * directly.
     */
    int width, height;
    /**
     * -1 means no GL texture; isRenderable and getID both require a value of 0 or more.
     */
    private int id = -1;

    /**
     * Forward to the shared cleaner; the two entry points differ only in which cleaner method they
     * call.
     */
    public static void update() {
        bufferCleaner.syncUpdate();
    }
    public static void lpUpdate() {
        bufferCleaner.asyncUpdate();
    }

    /**
     * Records the size and GL ID; with usesAutoCleaner, it registers a TextureReference so the
     * cleaner can later delete id. Passing false does not clear an earlier registration, since the
     * flag is only ever set to true here.
     */
    public void init(int w, int h, final int id, boolean usesAutoCleaner) {
        this.width = w;
        this.height = h;
        this.id = id;

        if (usesAutoCleaner) {
            this.usesAutoCleaner = true;
            // Registration is synchronized on the shared cleaner so that init calls from several
            // threads don't add references at the same time.
            synchronized (bufferCleaner){
                bufferCleaner.addReference(new TextureReference(this, id));
            }
        }
    }

    /**
     * Each pixel accessor in the base type throws and names the runtime class, for example
     * "Unsupported at TextureInstance" for a plain instance; ScratchTexture overrides each of
     * them.
     */
    public ColorINT get(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public ColorINT get(int x, int y, ColorINT colorINT){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatRed(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatGreen(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatBlue(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public float getFloatAlpha(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }


    public int getIntRed(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntGreen(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntBlue(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public int getIntAlpha(int x, int y){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void set(int x, int y, ColorINT colorINT){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloats(int x, int y, float r, float g, float b, float a){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloats(int x, int y, float r, float g, float b){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatRed(int x, int y, float r){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatGreen(int x, int y, float g){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatBlue(int x, int y, float b){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setFloatAlpha(int x, int y, float a){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    public void setInts(int x, int y, int r, int g, int b, int a){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setInts(int x, int y, int r, int g, int b){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntRed(int x, int y, int r){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntGreen(int x, int y, int g){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntBlue(int x, int y, int b){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }
    public void setIntAlpha(int x, int y, int a){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Wraps a NativeTexture in a PixelBuffer view. No pixels are copied and each call goes
     * straight to the texture, so writes through the view change the texture at once. Reads are in
     * float form; ScratchTexture.resize builds one view for the old texture and one for the new.
     */
    public static PixelBuffer getPixelBuffer(final NativeTexture texture){
        return new PixelBuffer() {
            @Override
            public int getWidth() {
                return texture.getWidth();
            }

            @Override
            public int getHeight() {
                return  texture.getHeight();
            }

            @Override
            public float getA(int x, int y) {
                return texture.getFloatAlpha(x, y);
            }

            @Override
            public float getR(int x, int y) {
                return texture.getFloatRed(x, y);
            }

            @Override
            public float getG(int x, int y) {
                return texture.getFloatGreen(x, y);
            }

            @Override
            public float getB(int x, int y) {
                return texture.getFloatBlue(x, y);
            }

            // Fills the caller's color instead of returning one; the native texture's return value
            // is discarded.
            @Override
            public void get(int x, int y, ColorINT color) {
                texture.get(x, y, color);
            }

            @Override
            public void setA(int x, int y, float a) {
                texture.setA(x, y, a);
            }

            @Override
            public void setR(int x, int y, float r) {
                texture.setR(x, y, r);
            }

            @Override
            public void setG(int x, int y, float g) {
                texture.setG(x, y, g);
            }

            @Override
            public void setB(int x, int y, float b) {
                texture.setB(x, y, b);
            }

            @Override
            public void set(int x, int y, float r, float g, float b, float a) {
                texture.set(x, y, r, g, b, a);
            }

            @Override
            public void set(int x, int y, ColorINT colorINT) {
                texture.set(x, y, colorINT);
            }
        };
    }

    /**
     * A null filter means that ScratchTexture.resize copies no pixels.
     */
    public void resize(int width, int height){
        resize(width, height, null);
    }

    /**
     * The base version throws for every input, including a null filter.
     */
    public void resize(int width, int height, ResizeFilter resizeFilter){
        throw new UnsupportedTextureOperation("Not supported at " + getClass().getSimpleName());
    }

    public void paint(TextureInstance rect, int x, int y, int select, int padding) {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Copies from source into destiny. The two buffers can have different sizes, so an
     * implementation must read getWidth and getHeight of each to stay in range.
     */
    public interface ResizeFilter {

        void copyPixels(final PixelBuffer source, final PixelBuffer destiny);

    }

    /**
     * In ScratchTexture.resize this has the same effect as passing null, leaving the new texture
     * with whatever content it was created with.
     */
    public static class DontCopyPixelsFilter implements ResizeFilter{

        @Override
        public void copyPixels(PixelBuffer source, PixelBuffer destiny){
            // Não copiará nenhum pixel
        }
    }

    /**
     * Gives ResizeFilter pixel access that does not depend on storage; channels are read and
     * written as floats, while the ColorINT overloads move a whole pixel at once.
     */
    public interface PixelBuffer {

        int getWidth();

        int getHeight();

        float getA(int x, int y);
        float getR(int x, int y);
        float getG(int x, int y);
        float getB(int x, int y);

        /**
         * Writes the pixel into OUT rather than returning a new color.
         */
        void get(int x, int y, final ColorINT OUT);

        void setA(final int x, final int y, final float a);
        void setR(final int x, final int y, final float r);
        void setG(final int x, final int y, final float g);
        void setB(final int x, final int y, final float b);

        void set(int x, int y, float r, float g, float b, float a);
        void set(int x, int y, ColorINT colorINT);

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Throws once setGarbage has been called. Returns silently for instances never registered by
     * init, so their GL texture is not freed here. Otherwise the cleaner's deleteImmediate for
     * this instance is queued on the engine thread.
     */
    public void destroyImmediate() {
        if (garbage) {
            throw new RuntimeException("Texture already garbage");
        }

        if (!usesAutoCleaner){
            return;
        }

        final TextureInstance textureInstance = this;
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                bufferCleaner.deleteImmediate(textureInstance);
            }
        });
    }

    public void apply() {
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Binds id to GL_TEXTURE_2D only when renderable, meaning not garbage and id is 0 or more;
     * otherwise it throws instead of binding an invalid name.
     */
    public void bind() {

        if (isRenderable()){
            OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, id);

        } else {
            throw new UnsupportedTextureOperation("Texture not renderable");
        }
    }

    /**
     * Counts 4 bytes per pixel whatever the format; for example, 256 x 128 gives 131072 bytes.
     */
    public long measureBytes() {
        return width * height * 4L;
    }

    /**
     * The only setter of garbage; after it, destroyImmediate throws.
     */
    public void setGarbage() {
        this.garbage = true;
    }

    public boolean isGarbage() {
        return false;
    }

    /**
     * Delegates to isGarbage, so a subclass that overrides isGarbage changes this too.
     */
    public boolean isLoaded() {
        return !isGarbage();
    }

    /**
     * The base version throws; ScratchTexture.paint calls this on its argument, so a texture
     * passed there must override it.
     */
    public NativeTexture getNativeTexture(){
        throw new RuntimeException("Override this method!");
    }

    /**
     * Created on the first call and reused afterwards; the wrapper is given this instance.
     */
    public Texture toJAVARuntime() {
        if (run == null) {
            run = new Texture(this);
        }
        return run;
    }

    /**
     * ScratchTexture overrides this to ask its native texture instead of testing id.
     */
    public boolean isRenderable(){
        if (isGarbage()){
            return false;
        }

        return id >= 0;
    }

    /**
     * Throws for the -1 default, so callers get an exception rather than a negative ID.
     */
    public int getID(){
        if (id < 0){
            throw new UnsupportedTextureOperation("Texture not renderable");
        }

        return id;
    }

    /**
     * Must be overridden; ScratchTexture returns its native texture's format.
     */
    public TextureConfig.Format getInternalFormat(){
        throw new RuntimeException("Override ths method!");
    }

    public void getGPUPixels(TextureInstance textureInstance){
        throw new UnsupportedTextureOperation("Unsupported at " + getClass().getSimpleName());
    }

    /**
     * Null-safe helpers: a null instance, a null wrapper or a wrapper with no instance all count
     * as not renderable.
     */
    public static boolean isRenderable(TextureInstance textureInstance) {
        return textureInstance != null && textureInstance.isRenderable();
    }

    public static boolean isRenderable(Texture texture) {
        return texture != null && texture.instance != null && texture.instance.isRenderable();
    }

    /**
     * Takes a file name or path, extracts its extension with StringUtils and returns true only
     * when it matches TIF or TGA in FormatDictionaries.
     */
    public static boolean isUnsupportedFormat(String s) {
        return FormatDictionaries.formatMatch(StringUtils.getExtensionName(s), FormatDictionaries.TIF) ||
                FormatDictionaries.formatMatch(StringUtils.getExtensionName(s), FormatDictionaries.TGA);
    }

    public boolean isEngineDefault() {
        return false;
    }

}
