/*
 * Wraps an RGBA4 texture that keeps its pixels either in a native buffer reached through JNI or in
 * an on-heap HeapTextureRGBA4. The choice is made once in a constructor. A native handle is tried
 * first unless the config forces the heap, and every pixel and GL operation then goes through a
 * private call* method that dispatches on isNative. Native buffers are registered with one static
 * BufferCleaner, whose static update and context hooks apply to every instance. A texture must be
 * applied, either directly or through loadFile's async option, before it can be bound, and once
 * applied an immutable texture rejects all pixel access.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Data.RGBA4;

import android.content.Context;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.NativeTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.AssetTextureHandler;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.BitmapLoader;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.FailedToBindTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureNeedsImport;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureOutOfBoundingException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.NativeTextureBufferCleaner;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferReference;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.Objects;

public class NativeTextureRGBA4 extends NativeTexture {
    /**
     * Static and shared by every instance. When the cleaner releases a registered reference, its
     * listener frees the native handle through nativeDeleteBuffer.
     */
    private final static BufferCleaner bufferCleaner = new NativeTextureBufferCleaner(
            new BufferCleaner.CleanerListener() {
                @Override
                public void clearPointer(long l) {
                    nativeDeleteBuffer(l);
                }
            }
    );

    static {
        // Runs once when the class loads. It prepares the shared cleaner, then loads the library
        // that implements every native method declared at the end of the class.
        bufferCleaner.initStatic();
        System.loadLibrary("native-texture-rgba4");
    }

    /**
     * GL texture id; stays -1 until callApply stores the result of a successful or failed upload.
     */
    private int id = -1;
    private final int width, height;
    private final boolean allowModifications;
    private final TextureConfig config;
    /**
     * Native buffer handle. It is -1 on the heap path and after destroyImmediate's deferred task
     * runs; validate treats a negative value as unusable only when isNative is true.
     */
    private long pointer;

    /**
     * Null when the texture is native, so exactly one of this field and pointer is in use.
     */
    private final HeapTextureRGBA4 onHeapTexture;
    private final boolean isNative;

    /**
     * Set by callApply when the returned id is non-negative and cleared by destroyImmediate. It
     * gates bind and isRenderable, and it makes requireModification reject pixel access on
     * immutable textures.
     */
    private boolean loadedOnOGL;

    /**
     * Runs the shared cleaner's synchronous pass over the registered native buffers; lpUpdate
     * below runs its asynchronous pass instead.
     */
    public static void update() {
        bufferCleaner.syncUpdate();
    }

    public static void lpUpdate() {
        bufferCleaner.asyncUpdate();
    }

    /**
     * Context-loss and surface-destroyed events are forwarded to the shared cleaner rather than to
     * individual textures.
     */
    public static void lostContext() {
        bufferCleaner.lostContext();
    }

    public static void surfaceDestroyed() {
        bufferCleaner.surfaceDestroyed();
    }

    /**
     * The call* wrappers below are the only places that choose between JNI and onHeapTexture,
     * using isNative; the pointer argument is ignored on the heap path.
     */
    private long callTryCreate() {
        return nativeTryCreate();
    }

    private long callAllocBuffer(long pointer, int w, int h, boolean allowModifications, boolean genMipmaps, int filter, int wrap) {
        return nativeAllocBuffer(pointer, w, h, allowModifications, genMipmaps, filter, wrap);
    }

    /**
     * Only the native path loads files here; heap textures load through HeapTextureRGBA4.loadFile
     * in the file constructor instead.
     */
    private boolean callLoadExternalFile(long pointer, boolean allowModifications, boolean genMipmaps, int filter, int wrap, String path) {
        if(!isNative){
            throw new RuntimeException("Not implemented on on-heap-textures");
        }

        return nativeLoadExternalFile(pointer, allowModifications, genMipmaps, filter, wrap, path);
    }

    private int callGetWidth(long pointer) {
        return isNative ? nativeGetWidth(pointer) : onHeapTexture.width;
    }

    private int callGetHeight(long pointer) {
        return isNative ? nativeGetHeight(pointer) : onHeapTexture.width;
    }

    private char callGetPixelR(long pointer, int x, int y) {
        return isNative ? nativeGetPixelR(pointer, x, y) : (char) onHeapTexture.getIntRed(x, y);
    }

    private void callSetPixelR(long pointer, int x, int y, char r) {
        if(isNative){
            nativeSetPixelR(pointer, x, y, r);
        }else{
            onHeapTexture.setIntR(x, y, r);
        }
    }

    private char callGetPixelG(long pointer, int x, int y) {
        return isNative ? nativeGetPixelG(pointer, x, y) : (char) onHeapTexture.getIntGreen(x, y);
    }

    private void callSetPixelG(long pointer, int x, int y, char g) {
        if(isNative){
            nativeSetPixelG(pointer, x, y, g);
        }else{
            onHeapTexture.setIntG(x, y, g);
        }
    }

    private char callGetPixelB(long pointer, int x, int y) {
        return isNative ? nativeGetPixelB(pointer, x, y) : (char) onHeapTexture.getIntBlue(x, y);
    }

    private void callSetPixelB(long pointer, int x, int y, char b) {
        if(isNative){
            nativeSetPixelB(pointer, x, y, b);
        }else{
            onHeapTexture.setIntB(x, y, b);
        }
    }

    private char callGetPixelA(long pointer, int x, int y) {
        return isNative ? nativeGetPixelA(pointer, x, y) : (char) onHeapTexture.getIntAlpha(x, y);
    }

    private void callSetPixelA(long pointer, int x, int y, char a) {
        if(isNative){
            nativeSetPixelA(pointer, x, y, a);
        }else{
            onHeapTexture.setIntA(x, y, a);
        }
    }

    private void callSetPixel(long pointer, int x, int y, char r, char g, char b){
        if(isNative){
            nativeSetPixelRGB(pointer, x, y, r, g, b);
        }else{
            onHeapTexture.set(x, y, r, g, b);
        }
    }

    private void callSetPixel(long pointer, int x, int y, char r, char g, char b, char a){
        if(isNative){
            nativeSetPixelRGBA(pointer, x, y, r, g, b, a);
        }else{
            onHeapTexture.set(x, y, r, g, b, a);
        }
    }

    /**
     * The fast path needs this texture and the source to be native, the source to be loaded, and
     * the source to have a non-negative pointer. A false result from native code becomes a
     * RuntimeException. Any other combination uses the per-pixel loop below.
     */
    private void callPaint(NativeTexture nativeTexture, int startX, int startY, int width, int height){
        if(isNative && nativeTexture.isNative() && nativeTexture.isLoaded() && nativeTexture.getPointer() >= 0) {

            if (!nativePaint(pointer, nativeTexture.getPointer(), startX, startY, width, height)) {
                throw new RuntimeException("Native paint failed!");
            }
        }else{
            // Fallback: scale the source texture into the target region pixel by pixel
            int tw = nativeTexture.getWidth();
            int th = nativeTexture.getHeight();

            // Exclusive end coordinates of the target region; paint has already checked that they
            // stay within this texture.
            int fWidth = startX + width;
            int fHeight = startY + height;

            // One ColorINT is reused for every pixel, so the loop allocates nothing per pixel.
            ColorINT buffer = new ColorINT();

            for(int x = startX; x < fWidth; x++){
                for(int y = startY; y < fHeight; y++){
                    // Maps the region offset linearly onto the source's full range and truncates
                    // the result. With a target width of 4 and a source width of 8, offsets 0, 1,
                    // 2 and 3 read source x values 0, 2 (from 2.33), 4 (from 4.67) and 7.
                    nativeTexture.get((int)(((float)x - startX) / (width - 1)  * (tw -1)), (int)(((float)y - startY) / (height - 1) * (th -1)), buffer);
                    this.set(x, y, buffer);
                }
            }

        }
    }

    /**
     * Stores the id and derives loadedOnOGL from it, so a negative id from either backend leaves
     * the texture unbindable.
     */
    private int callApply(long pointer) {
        this.id = isNative ? nativeApply(pointer) : onHeapTexture.apply();
        loadedOnOGL = id >= 0;
        return id;
    }

    private boolean callBind(long pointer) {
        return isNative ? nativeBind(pointer) : onHeapTexture.bind();
    }

    /**
     * Heap textures have nothing to notify here; only the native buffer is told that the GL
     * context is gone.
     */
    private void callLostOGLContext(long pointer) {
        if(isNative) {
            nativeLostOGLContext(pointer);
        }
    }

    /**
     * Creates a blank texture. A non-positive width or height is rejected before any native
     * allocation, and a null config is replaced by a default TextureConfig.
     */
    public NativeTextureRGBA4(int width, int height, boolean allowModifications, TextureConfig config) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width and height can't be <= 0");
        }

        this.width = width;
        this.height = height;
        this.allowModifications = allowModifications;

        if (config == null) {
            this.config = new TextureConfig();
        } else {
            this.config = config;
        }


        // forceHeap skips native creation entirely by setting pointer to -1, which sends
        // construction down the heap branch.
        this.pointer = this.config.forceHeap ? -1 : callTryCreate();

        // Only a strictly positive handle counts as native; zero or a negative result from
        // nativeTryCreate falls back to the heap texture.
        if (this.pointer > 0) {
            this.onHeapTexture = null;
            int filter = 0;

            // Encodes the filter for JNI: BiLinear becomes 1, TriLinear becomes 2, and any other
            // value stays 0. The wrap switch below follows the same scheme, with Repeat as 1,
            // MirrorRepeat as 2 and anything else as 0.
            switch (this.config.filter) {
                case BiLinear:
                    filter = 1;
                    break;
                case TriLinear:
                    filter = 2;
                    break;
            }

            int wrap = 0;

            switch (this.config.wrap) {
                case Repeat:
                    wrap = 1;
                    break;
                case MirrorRepeat:
                    wrap = 2;
                    break;
            }

            // The native buffer takes its size, mutability and sampling settings here; the mapped
            // filter and wrap codes are passed as ints.
            this.callAllocBuffer(pointer, width, height, allowModifications, this.config.genMipmaps, filter, wrap);
            this.isNative = true;

            // Registers the buffer with the shared cleaner so that its handle can be freed through
            // the listener declared above.
            bufferCleaner.addReference(new BufferReference(this, this.pointer, true));
        } else {
            this.onHeapTexture = new HeapTextureRGBA4(width, height, allowModifications, this.config);
            this.isNative = false;
        }
    }

    /**
     * Builds a texture from a state that BitmapLoader has already filled in. Mutability comes from
     * the config, not from a parameter, and the size is read back after loading, not supplied by
     * the caller.
     */
    public NativeTextureRGBA4(Context context, BitmapLoader.State state, TextureConfig config) {
        if (config == null) {
            this.config = new TextureConfig();
        } else {
            this.config = config;
        }

        this.allowModifications = this.config.allowModifications;

        this.pointer = this.config.forceHeap ? -1 : callTryCreate();

        if (this.pointer > 0) {
            this.onHeapTexture = null;
            this.isNative = true;

            int filter = 0;

            switch (this.config.filter) {
                case BiLinear:
                    filter = 1;
                    break;
                case TriLinear:
                    filter = 2;
                    break;
            }

            int wrap = 0;

            switch (this.config.wrap) {
                case Repeat:
                    wrap = 1;
                    break;
                case MirrorRepeat:
                    wrap = 2;
                    break;
            }

            if (state.isAsset) {
                AssetTextureHandler.handle(state);
            }

            if(state.isAsset){
                nativeDeleteBuffer(this.pointer);
                throw new RuntimeException("loading assets is not implemented yet!");
            }
            if (!this.callLoadExternalFile(
                    this.pointer,
                    allowModifications,
                    this.config.genMipmaps,
                    filter,
                    wrap,
                    state.path)) {
                // The handle is freed here because it has not yet been registered with the
                // cleaner, which happens only after a successful load.
                nativeDeleteBuffer(this.pointer);
                throw new FailedToLoadTexture("Failed to load texture on c++ (" + state.path + ")");
            }

            // The dimensions are known only after the file has been decoded, so they are queried
            // from the native buffer.
            this.width = this.callGetWidth(this.pointer);
            this.height = this.callGetHeight(this.pointer);

            bufferCleaner.addReference(new BufferReference(this, this.pointer, true));
        } else {
            // The heap path loads through HeapTextureRGBA4 and copies its dimensions into the
            // final fields.
            this.onHeapTexture = HeapTextureRGBA4.loadFile(context, state, this.config);
            this.width = this.onHeapTexture.width;
            this.height = this.onHeapTexture.height;

            this.isNative = false;
        }
    }

    /**
     * Fills a BitmapLoader.State from the path, letting loadInfoOrThrowError's exceptions
     * propagate, then reads the texture config stored for that path. A null config falls back to
     * defaults.
     */
    public static NativeTextureRGBA4 loadFile(Context context, String path, boolean asyncApply){
        if(path == null || path.isEmpty()){
            throw new IllegalArgumentException("Path can't be null or empty");
        }

        BitmapLoader.State state = new BitmapLoader.State();

        BitmapLoader.loadInfoOrThrowError(context, path, state);

        TextureConfig config = BitmapLoader.loadTextureConfig(path, context);

        if(config == null){
            config = new TextureConfig();
        }

        final NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(context, state, config);

        // With asyncApply, the GL upload is queued on the engine and the texture is returned
        // before it finishes. Without it, the caller must call apply before bind.
        if(asyncApply){
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    nativeTexture.apply();
                }
            });
        }

        return nativeTexture;
    }

    /**
     * Differs from the overload above in two ways: the caller supplies the config, and a
     * TextureNeedsImport from loading the info triggers BitmapLoader.importTexture on the same
     * state instead of propagating.
     */
    public static NativeTextureRGBA4 loadFile(Context context, String path, boolean asyncApply, TextureConfig config){
        if(path == null || path.isEmpty()){
            throw new IllegalArgumentException("Path can't be null or empty");
        }

        BitmapLoader.State state = new BitmapLoader.State();

        try {
            BitmapLoader.loadInfoOrThrowError(context, path, state);
        }catch (TextureNeedsImport tni){
            BitmapLoader.importTexture(context, state);
        }

        if(config == null){
            config = new TextureConfig();
        }

        final NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(context, state, config);

        if(asyncApply){
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    nativeTexture.apply();
                }
            });
        }

        return nativeTexture;
    }

    /**
     * The convenience constructors default allowModifications to false and pass a null config,
     * which becomes a default TextureConfig.
     */
    public NativeTextureRGBA4(int width, int height) {
        this(width, height, (TextureConfig) null);
    }

    public NativeTextureRGBA4(int width, int height, boolean allowModifications) {
        this(width, height, allowModifications, (TextureConfig) null);
    }

    public NativeTextureRGBA4(int width, int height, TextureConfig config){
        this(width, height, false, config);
    }

    @Override
    public ColorINT get(int x, int y) {
        // Allocates a new ColorINT on each call; prefer the overload that takes dest inside loops.
        requireModification();

        return get(x, y, new ColorINT());
    }

    @Override
    public ColorINT get(int x, int y, ColorINT dest) {
        requireModification();

        // When validate fails, nothing is read and dest is returned unchanged.
        if (validate()) {
            // Coordinate checks sit outside the try, so an IndexOutOfBoundsException reaches the
            // caller, while backend failures inside the try are only printed.
            validateCoordinates(x, y);
            try {
                int red = callGetPixelR(pointer, x, y);
                int green = callGetPixelG(pointer, x, y);
                int blue = callGetPixelB(pointer, x, y);
                int alpha = callGetPixelA(pointer, x, y);

                // setInts takes alpha first, followed by red, green and blue.
                dest.setInts(alpha, red, green, blue);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return dest;
    }

    @Override
    public float getFloatRed(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                // The divisor is 16 * 16 - 1 = 255, so a raw value of 255 gives 1.0 and 51 gives
                // 0.2. The same mapping is used by the other float getters, which also return 0
                // when the texture is invalid or the read fails.
                return callGetPixelR(pointer, x, y)
                        / (float) ((Math.pow(2, 4) * Math.pow(2, 4)) - 1);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public float getFloatGreen(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelG(pointer, x, y)
                        / (float) ((Math.pow(2, 4) * Math.pow(2, 4)) - 1);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public float getFloatBlue(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelB(pointer, x, y)
                        / (float) ((Math.pow(2, 4) * Math.pow(2, 4)) - 1);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public float getFloatAlpha(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelA(pointer, x, y)
                        / (float) ((Math.pow(2, 4) * Math.pow(2, 4)) - 1);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Returns the raw channel value as stored by the setters, in 0..255. It returns 0 when
     * validate fails or the backend throws; the other int getters behave the same way.
     */
    @Override
    public int getIntRed(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelR(pointer, x, y);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public int getIntGreen(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelG(pointer, x, y);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public int getIntBlue(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelB(pointer, x, y);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public int getIntAlpha(int x, int y) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                return callGetPixelA(pointer, x, y);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * The color's float components are multiplied by 255 and cast without clamping, so they are
     * expected to be in 0..1. For example, 0.5 becomes 127, because the cast truncates 127.5.
     */
    @Override
    public void set(int x, int y, ColorINT color) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);
            try {
                float fR = color.getFRed();
                float fG = color.getFGreen();
                float fB = color.getFBlue();
                float fA = color.getFAlpha();

                this.callSetPixel(pointer, x, y, (char) (fR * 255), (char) (fG * 255), (char) (fB * 255),
                        (char) (fA * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * Each component is clamped to 0..1 before scaling, so 1.3 is stored as 255, -0.2 as 0 and 0.5
     * as 127.
     */
    @Override
    public void set(int x, int y, float r, float g, float b, float a) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                float fr = Mathf.clamp01(r);
                float fg = Mathf.clamp01(g);
                float fb = Mathf.clamp01(b);
                float fa = Mathf.clamp01(a);

                this.callSetPixel(pointer, x, y, (char) (fr * 255), (char) (fg * 255), (char) (fb * 255),
                        (char) (fa * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * The three-channel form passes no alpha to the backend, so it goes through nativeSetPixelRGB
     * or the heap's three-argument set.
     */
    @Override
    public void set(int x, int y, float r, float g, float b) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                float fr = Mathf.clamp01(r);
                float fg = Mathf.clamp01(g);
                float fb = Mathf.clamp01(b);

                this.callSetPixel(pointer, x, y, (char) (fr * 255), (char) (fg * 255), (char) (fb * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * The single-channel float setters clamp to 0..1, scale by 255 and write only that channel
     * through the matching call* wrapper.
     */
    @Override
    public void setR(int x, int y, float v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                float r = Mathf.clamp01(v);

                this.callSetPixelR(pointer, x, y, (char) (r * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void setG(int x, int y, float v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                float r = Mathf.clamp01(v);

                this.callSetPixelG(pointer, x, y, (char) (r * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void setB(int x, int y, float v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                float r = Mathf.clamp01(v);

                this.callSetPixelB(pointer, x, y, (char) (r * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void setA(int x, int y, float v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                float r = Mathf.clamp01(v);

                this.callSetPixelA(pointer, x, y, (char) (r * 255));
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * The int setters clamp each channel to 0..255 before the char cast, so 300 is stored as 255
     * and -5 as 0.
     */
    @Override
    public void set(int x, int y, int r, int g, int b, int a) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                int fr = Mathf.clamp(0, r, 255);
                int fg = Mathf.clamp(0, g, 255);
                int fb = Mathf.clamp(0, b, 255);
                int fa = Mathf.clamp(0, a, 255);

                this.callSetPixel(pointer, x, y, (char) fr, (char) fg, (char) fb, (char) fa);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void set(int x, int y, int r, int g, int b) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                int fr = Mathf.clamp(0, r, 255);
                int fg = Mathf.clamp(0, g, 255);
                int fb = Mathf.clamp(0, b, 255);

                this.callSetPixel(pointer, x, y, (char) fr, (char) fg, (char) fb);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * The single-channel int setters write one clamped channel and leave the other three
     * untouched.
     */
    @Override
    public void setR(int x, int y, int v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                int r = Mathf.clamp(0, v, 255);

                this.callSetPixelR(pointer, x, y, (char) r);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void setG(int x, int y, int v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                int r = Mathf.clamp(0, v, 255);

                this.callSetPixelG(pointer, x, y, (char) r);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void setB(int x, int y, int v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                int r = Mathf.clamp(0, v, 255);

                this.callSetPixelB(pointer, x, y, (char) r);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    @Override
    public void setA(int x, int y, int v) {
        requireModification();

        if (validate()) {
            validateCoordinates(x, y);

            try {
                int r = Mathf.clamp(0, v, 255);

                this.callSetPixelA(pointer, x, y, (char) r);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * Fixed at construction, either from the arguments or from the loaded file, and never
     * re-queried from the backend.
     */
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Bounds are checked before the null check on the source. For example, with startX 10, width 8
     * and this width 16, the sum 18 is greater than 16 and the call throws. A region whose end
     * equals the width is allowed.
     */
    @Override
    public void paint(NativeTexture nativeTexture, int startX, int startY, int width, int height) {
        if(startX + width > getWidth()){
            throw new TextureOutOfBoundingException("width + startX ("+(startX + width)+") can't be > this.width ("+ getWidth() +")");
        }

        if(startY + height > getHeight()){
            throw new TextureOutOfBoundingException("height + startY ("+(startY + height)+") can't be > this.height ("+ getHeight() +")");
        }

        if(startX < 0){
            throw new TextureOutOfBoundingException("startX can't be < 0");
        }

        if(startY < 0){
            throw new TextureOutOfBoundingException("startY can't be < 0");
        }

        Objects.requireNonNull(nativeTexture, "nativeTexture can't be null");

        callPaint(nativeTexture, startX, startY, width, height);
    }

    /**
     * callApply has already stored id and loadedOnOGL. A negative id becomes an
     * UnsupportedTextureOperation, so a normal return is always true.
     */
    @Override
    public boolean apply() {
        id = callApply(pointer);

        if (id < 0) {
            throw new UnsupportedTextureOperation("apply failed");
        }

        return true;
    }

    /**
     * Binding needs a prior successful apply; a false result from the backend is turned into
     * FailedToBindTexture, so a normal return is always true.
     */
    @Override
    public boolean bind() {
        if(!loadedOnOGL){
            throw new UnsupportedTextureOperation("Can't bind a unloaded texture");
        }

        boolean res = callBind(pointer);

        if(!res){
            throw new FailedToBindTexture();
        }

        return res;
    }

    /**
     * Always reports true, so a source passed to another texture's paint is treated as loaded
     * whenever its pointer is non-negative.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public int getID() {
        return id;
    }

    /**
     * Failures are printed rather than thrown, so context loss does not interrupt the caller.
     */
    @Override
    public void lostOGLContext() {
        try{
            callLostOGLContext(pointer);
        }catch (RuntimeException re){
            re.printStackTrace();
        }
    }

    /**
     * Mirrors loadedOnOGL: true only after a successful apply and until destroyImmediate's task
     * runs.
     */
    @Override
    public boolean isRenderable() {
        return loadedOnOGL;
    }

    /**
     * On the native path the release is queued on the engine and is not done in this call. When
     * the task runs, it deletes the buffer through the cleaner, then sets pointer to -1 and clears
     * loadedOnOGL, after which validate fails and the pixel accessors do nothing. Heap textures
     * are destroyed at once.
     */
    @Override
    public void destroyImmediate() {
        if (this.isNative) {
            final NativeTextureRGBA4 buffer = this;
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    bufferCleaner.deleteImmediate(buffer);

                    buffer.pointer = -1;
                    buffer.loadedOnOGL = false;
                }
            });
        } else {
            if (onHeapTexture != null) {
                onHeapTexture.destroyImmediate();
            }
        }
    }

    @Override
    public boolean isNative() {
        return isNative;
    }

    @Override
    public long getPointer() {
        return pointer;
    }

    /**
     * A texture marked as garbage is never accessed. A native texture is also accessible only
     * while its pointer is non-negative, while a heap texture needs only the garbage check.
     */
    private boolean validate() {
        return !isGarbage() && (pointer >= 0 || !isNative);
    }

    /**
     * Coordinates are zero-based and exclusive at the upper end. On a 16-wide texture, x = 15
     * passes and x = 16 throws.
     */
    private void validateCoordinates(int x, int y) {
        if (x < 0 || x >= width) {
            throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
        }

        if (y < 0 || y >= height) {
            throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
        }
    }

    /**
     * This throws only when the texture is immutable and has already been uploaded. Before apply,
     * even an immutable texture can be read and written, for example to fill it before the upload.
     */
    private void requireModification() {
        if (!allowModifications) {
            if (loadedOnOGL) {
                throw new RuntimeException("Immutable texture, if you want to modify the pixels in real time, go to the texture settings and activate the \"modifiable\" option (if texture was loaded from a file)");
            }
        }
    }

    /**
     * Marks the texture as garbage, which makes validate fail, so the getters return defaults and
     * the setters do nothing from then on.
     */
    public void destroy() {
        setGarbage();
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        return TextureConfig.Format.RGBA4;
    }

    /**
     * JNI entry points from the native-texture-rgba4 library. Apart from nativeTryCreate, each one
     * takes the handle that nativeTryCreate returned.
     */
    public static native long nativeTryCreate();

    public static native long nativeAllocBuffer(long pointer, int width, int height, boolean allowModifications, boolean genMipmaps, int filter, int wrap);

    public static native boolean nativeLoadExternalFile(long pointer, boolean allowModifications, boolean genMipmaps, int filter, int wrap, String path);
    private static native char nativeGetPixelR(long pointer, int x, int y);

    private static native void nativeSetPixelR(long pointer, int x, int y, char r);

    private static native char nativeGetPixelG(long pointer, int x, int y);

    private static native void nativeSetPixelG(long pointer, int x, int y, char g);

    private static native char nativeGetPixelB(long pointer, int x, int y);

    private static native void nativeSetPixelB(long pointer, int x, int y, char b);

    private static native char nativeGetPixelA(long pointer, int x, int y);

    private static native void nativeSetPixelA(long pointer, int x, int y, char a);

    private static native void nativeSetPixelRGB(long pointer, int x, int y, char r, char g, char b);

    private static native void nativeSetPixelRGBA(long pointer, int x, int y, char r, char g, char b, char a);

    /**
     * Paints the texture behind pointerToPainter into the target region of pointer and reports
     * success as a boolean, which callPaint checks.
     */
    private static native boolean nativePaint(long pointer, long pointerToPainter, int startX, int startY, int width, int height);

    private static native int nativeGetWidth(long pointer);

    private static native int nativeGetHeight(long pointer);

    private static native int nativeApply(long pointer);

    private static native float nativeLostOGLContext(long pointer);
    private static native boolean nativeBind(long pointer);

    /**
     * Used by the cleaner's listener and by the file constructor's failure branches, where the
     * handle has not yet been registered with the cleaner.
     */
    private static native void nativeDeleteBuffer(long pointer);
}
