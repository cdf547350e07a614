/* Native side of Engines/Native/Test/NativeTestBuffer: proves that a native buffer can be allocated and its pointer
   handed to Java as a long and back. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define TEST_BUFFER_SIZE 64

JNIEXPORT jlong JNICALL
Java_com_valrerix_enginestable_Engines_Native_Test_NativeTestBuffer_nativeTryCreate(JNIEnv *env, jclass clazz) {
    unsigned char *buffer = (unsigned char *) malloc(TEST_BUFFER_SIZE);
    if (buffer == NULL) return 0;
    for (int i = 0; i < TEST_BUFFER_SIZE; i++) buffer[i] = (unsigned char) i;
    /* the pointer only counts when what was written reads back */
    for (int i = 0; i < TEST_BUFFER_SIZE; i++) {
        if (buffer[i] != (unsigned char) i) {
            free(buffer);
            return 0;
        }
    }
    return (jlong) (intptr_t) buffer;
}

JNIEXPORT void JNICALL
Java_com_valrerix_enginestable_Engines_Native_Test_NativeTestBuffer_nativeDeleteBuffer(JNIEnv *env, jclass clazz, jlong pointer) {
    if (pointer > 0) free((void *) (intptr_t) pointer);
}
