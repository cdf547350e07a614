/* Native side of Engines/Engine/Texture/Data/RGBA4/NativeTextureRGBA4: an RGBA pixel buffer (one byte a channel)
   reached through a long pointer. Files are decoded and pixels uploaded through the Java side
   (android.graphics.BitmapFactory and the engine's OGLES facade), so the GL context and image codecs are the
   ones the app uses. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define GL_TEXTURE_2D 3553
#define GL_TEXTURE_MIN_FILTER 10241
#define GL_TEXTURE_MAG_FILTER 10240
#define GL_TEXTURE_WRAP_S 10242
#define GL_TEXTURE_WRAP_T 10243
#define GL_NEAREST 9728
#define GL_LINEAR 9729
#define GL_NEAREST_MIPMAP_NEAREST 9984
#define GL_LINEAR_MIPMAP_NEAREST 9985
#define GL_LINEAR_MIPMAP_LINEAR 9987
#define GL_CLAMP_TO_EDGE 33071
#define GL_REPEAT 10497
#define GL_MIRRORED_REPEAT 33648
#define GL_RGBA 6408
#define GL_UNSIGNED_BYTE 5121

#define OGLES_CLASS "com/valrerix/enginestable/Engines/Graphics/OGL/OGLES"

typedef struct {
    int width, height;
    unsigned char *pixels;
    int allowModifications, genMipmaps, filter, wrap;
    int glId;
} Texture;

static Texture *tex(jlong pointer) {
    return pointer > 0 ? (Texture *) (intptr_t) pointer : NULL;
}

static unsigned char *pixel(Texture *t, jint x, jint y) {
    if (t == NULL || t->pixels == NULL || x < 0 || y < 0 || x >= t->width || y >= t->height) return NULL;
    return t->pixels + ((size_t) y * t->width + x) * 4;
}

static void setup(Texture *t, jboolean allowModifications, jboolean genMipmaps, jint filter, jint wrap) {
    t->allowModifications = allowModifications;
    t->genMipmaps = genMipmaps;
    t->filter = filter;
    t->wrap = wrap;
}

#define FN(name) Java_com_valrerix_enginestable_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_##name

JNIEXPORT jlong JNICALL FN(nativeTryCreate)(JNIEnv *env, jclass clazz) {
    Texture *t = (Texture *) calloc(1, sizeof(Texture));
    if (t == NULL) return 0;
    t->glId = -1;
    return (jlong) (intptr_t) t;
}

/* A new buffer is white and opaque, like the heap texture. */
JNIEXPORT jlong JNICALL FN(nativeAllocBuffer)(JNIEnv *env, jclass clazz, jlong pointer, jint width, jint height,
                                              jboolean allowModifications, jboolean genMipmaps, jint filter, jint wrap) {
    Texture *t = tex(pointer);
    if (t == NULL || width <= 0 || height <= 0) return 0;
    unsigned char *pixels = (unsigned char *) malloc((size_t) width * height * 4);
    if (pixels == NULL) return 0;
    memset(pixels, 255, (size_t) width * height * 4);
    free(t->pixels);
    t->pixels = pixels;
    t->width = width;
    t->height = height;
    setup(t, allowModifications, genMipmaps, filter, wrap);
    return pointer;
}

JNIEXPORT jboolean JNICALL FN(nativeLoadExternalFile)(JNIEnv *env, jclass clazz, jlong pointer, jboolean allowModifications,
                                                      jboolean genMipmaps, jint filter, jint wrap, jstring path) {
    Texture *t = tex(pointer);
    if (t == NULL || path == NULL) return JNI_FALSE;
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    if (factory == NULL) return JNI_FALSE;
    jmethodID decodeFile = (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, factory, decodeFile, path);
    if ((*env)->ExceptionCheck(env) || bitmap == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if (width <= 0 || height <= 0) return JNI_FALSE;
    jintArray argb = (*env)->NewIntArray(env, width * height);
    if (argb == NULL) return JNI_FALSE;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           argb, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    unsigned char *pixels = (unsigned char *) malloc((size_t) width * height * 4);
    if (pixels == NULL) return JNI_FALSE;
    jint *colors = (*env)->GetIntArrayElements(env, argb, NULL);
    for (size_t i = 0; i < (size_t) width * height; i++) {
        uint32_t c = (uint32_t) colors[i];
        pixels[i * 4] = (unsigned char) (c >> 16);
        pixels[i * 4 + 1] = (unsigned char) (c >> 8);
        pixels[i * 4 + 2] = (unsigned char) c;
        pixels[i * 4 + 3] = (unsigned char) (c >> 24);
    }
    (*env)->ReleaseIntArrayElements(env, argb, colors, JNI_ABORT);
    free(t->pixels);
    t->pixels = pixels;
    t->width = width;
    t->height = height;
    setup(t, allowModifications, genMipmaps, filter, wrap);
    return JNI_TRUE;
}

static jchar getChannel(jlong pointer, jint x, jint y, int channel) {
    unsigned char *p = pixel(tex(pointer), x, y);
    return p == NULL ? 0 : p[channel];
}

static void setChannel(jlong pointer, jint x, jint y, int channel, jchar value) {
    unsigned char *p = pixel(tex(pointer), x, y);
    if (p != NULL) p[channel] = (unsigned char) (value > 255 ? 255 : value);
}

JNIEXPORT jchar JNICALL FN(nativeGetPixelR)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y) { return getChannel(p, x, y, 0); }
JNIEXPORT jchar JNICALL FN(nativeGetPixelG)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y) { return getChannel(p, x, y, 1); }
JNIEXPORT jchar JNICALL FN(nativeGetPixelB)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y) { return getChannel(p, x, y, 2); }
JNIEXPORT jchar JNICALL FN(nativeGetPixelA)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y) { return getChannel(p, x, y, 3); }
JNIEXPORT void JNICALL FN(nativeSetPixelR)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y, jchar v) { setChannel(p, x, y, 0, v); }
JNIEXPORT void JNICALL FN(nativeSetPixelG)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y, jchar v) { setChannel(p, x, y, 1, v); }
JNIEXPORT void JNICALL FN(nativeSetPixelB)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y, jchar v) { setChannel(p, x, y, 2, v); }
JNIEXPORT void JNICALL FN(nativeSetPixelA)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y, jchar v) { setChannel(p, x, y, 3, v); }

JNIEXPORT void JNICALL FN(nativeSetPixelRGB)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y, jchar r, jchar g, jchar b) {
    setChannel(p, x, y, 0, r);
    setChannel(p, x, y, 1, g);
    setChannel(p, x, y, 2, b);
}

JNIEXPORT void JNICALL FN(nativeSetPixelRGBA)(JNIEnv *env, jclass clazz, jlong p, jint x, jint y, jchar r, jchar g, jchar b, jchar a) {
    setChannel(p, x, y, 0, r);
    setChannel(p, x, y, 1, g);
    setChannel(p, x, y, 2, b);
    setChannel(p, x, y, 3, a);
}

/* Scales the whole painter texture into the region, sampling it by the region's end points. */
JNIEXPORT jboolean JNICALL FN(nativePaint)(JNIEnv *env, jclass clazz, jlong pointer, jlong painterPointer, jint startX, jint startY,
                                           jint width, jint height) {
    Texture *t = tex(pointer), *src = tex(painterPointer);
    if (t == NULL || src == NULL || t->pixels == NULL || src->pixels == NULL) return JNI_FALSE;
    if (startX < 0 || startY < 0 || startX + width > t->width || startY + height > t->height) return JNI_FALSE;
    for (jint x = startX; x < startX + width; x++) {
        for (jint y = startY; y < startY + height; y++) {
            jint sx = width > 1 ? (jint) ((float) (x - startX) / (width - 1) * (src->width - 1)) : 0;
            jint sy = height > 1 ? (jint) ((float) (y - startY) / (height - 1) * (src->height - 1)) : 0;
            memcpy(pixel(t, x, y), pixel(src, sx, sy), 4);
        }
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(nativeGetWidth)(JNIEnv *env, jclass clazz, jlong p) { return tex(p) ? tex(p)->width : 0; }
JNIEXPORT jint JNICALL FN(nativeGetHeight)(JNIEnv *env, jclass clazz, jlong p) { return tex(p) ? tex(p)->height : 0; }


static jclass ogles(JNIEnv *env) {
    return (*env)->FindClass(env, OGLES_CLASS);
}

static void texParameter(JNIEnv *env, jclass c, jmethodID m, jint name, jint value) {
    (*env)->CallStaticVoidMethod(env, c, m, (jint) GL_TEXTURE_2D, name, value);
}

/* Uploads the pixels to a GL texture (made on the first call) and returns its name, -1 on failure. A texture
   that does not allow modifications drops its pixels once uploaded. */
JNIEXPORT jint JNICALL FN(nativeApply)(JNIEnv *env, jclass clazz, jlong pointer) {
    Texture *t = tex(pointer);
    if (t == NULL || t->pixels == NULL) return -1;
    jclass c = ogles(env);
    if (c == NULL) return -1;
    if (t->glId < 0) {
        jintArray ids = (*env)->NewIntArray(env, 1);
        (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glGenTextures", "(I[II)V"), (jint) 1, ids, (jint) 0);
        if ((*env)->ExceptionCheck(env)) return -1;
        jint id;
        (*env)->GetIntArrayRegion(env, ids, 0, 1, &id);
        t->glId = id;
    }
    jmethodID bind = (*env)->GetStaticMethodID(env, c, "glBindTexture", "(II)V");
    jmethodID param = (*env)->GetStaticMethodID(env, c, "glTexParameteri", "(III)V");
    (*env)->CallStaticVoidMethod(env, c, bind, (jint) GL_TEXTURE_2D, (jint) t->glId);

    jint minFilter, magFilter;
    switch (t->filter) {
        case 1:
            minFilter = t->genMipmaps ? GL_LINEAR_MIPMAP_NEAREST : GL_LINEAR;
            magFilter = GL_LINEAR;
            break;
        case 2:
            minFilter = t->genMipmaps ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR;
            magFilter = GL_LINEAR;
            break;
        default:
            minFilter = t->genMipmaps ? GL_NEAREST_MIPMAP_NEAREST : GL_NEAREST;
            magFilter = GL_NEAREST;
    }
    jint wrap = t->wrap == 1 ? GL_REPEAT : t->wrap == 2 ? GL_MIRRORED_REPEAT : GL_CLAMP_TO_EDGE;
    texParameter(env, c, param, GL_TEXTURE_MIN_FILTER, minFilter);
    texParameter(env, c, param, GL_TEXTURE_MAG_FILTER, magFilter);
    texParameter(env, c, param, GL_TEXTURE_WRAP_S, wrap);
    texParameter(env, c, param, GL_TEXTURE_WRAP_T, wrap);

    jobject data = (*env)->NewDirectByteBuffer(env, t->pixels, (jlong) t->width * t->height * 4);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glTexImage2D", "(IIIIIIIILjava/nio/Buffer;)V"),
                                 (jint) GL_TEXTURE_2D, (jint) 0, (jint) GL_RGBA, (jint) t->width, (jint) t->height, (jint) 0,
                                 (jint) GL_RGBA, (jint) GL_UNSIGNED_BYTE, data);
    if (t->genMipmaps) {
        (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glGenerateMipmap", "(I)V"), (jint) GL_TEXTURE_2D);
    }
    (*env)->CallStaticVoidMethod(env, c, bind, (jint) GL_TEXTURE_2D, (jint) 0);
    if ((*env)->ExceptionCheck(env)) return -1;
    if (!t->allowModifications) {
        free(t->pixels);
        t->pixels = NULL;
    }
    return t->glId;
}

JNIEXPORT jboolean JNICALL FN(nativeBind)(JNIEnv *env, jclass clazz, jlong pointer) {
    Texture *t = tex(pointer);
    if (t == NULL || t->glId < 0) return JNI_FALSE;
    jclass c = ogles(env);
    if (c == NULL) return JNI_FALSE;
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glBindTexture", "(II)V"), (jint) GL_TEXTURE_2D, (jint) t->glId);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* The GL name died with its context; the next apply makes a new one. */
JNIEXPORT jfloat JNICALL FN(nativeLostOGLContext)(JNIEnv *env, jclass clazz, jlong pointer) {
    Texture *t = tex(pointer);
    if (t == NULL) return 0;
    t->glId = -1;
    return 1;
}

JNIEXPORT void JNICALL FN(nativeDeleteBuffer)(JNIEnv *env, jclass clazz, jlong pointer) {
    Texture *t = tex(pointer);
    if (t == NULL) return;
    if (t->glId > 0) {
        jclass c = ogles(env);
        if (c != NULL) {
            jintArray ids = (*env)->NewIntArray(env, 1);
            jint id = t->glId;
            (*env)->SetIntArrayRegion(env, ids, 0, 1, &id);
            (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glDeleteTextures", "(I[II)V"), (jint) 1, ids, (jint) 0);
            (*env)->ExceptionClear(env);
        }
    }
    free(t->pixels);
    free(t);
}
