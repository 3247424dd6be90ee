/*
 * libgfxlite_ndk: the natives of com.cynorix.gfxlite_android.utils.JNIWrapper.
 * Pixels are RGBA, 4 bytes each, rows top to bottom; colours are converted with the BT.601
 * limited-range integer formulas.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* The RGBA frame handed out by passFrame. It is reused from frame to frame and only grows, so an
 * address handed out stays valid while the preview size stays the same. */
static unsigned char *frame = NULL;
static size_t frameSize = 0;

static unsigned char clamp(int v) {
    return (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v);
}

/* NV21: a w x h Y plane, then one V,U pair per 2x2 block. Code 2 (front camera) mirrors the
 * frame left-right; codes 0 and 3 leave the orientation to the caller. */
JNIEXPORT jlong JNICALL Java_com_cynorix_gfxlite_1android_utils_JNIWrapper_passFrame(
        JNIEnv *env, jclass cls, jbyteArray frameData, jint width, jint height, jint frameDataType) {
    size_t size = (size_t) width * height * 4;
    if (size > frameSize) {
        unsigned char *bigger = realloc(frame, size);
        if (bigger == NULL)
            return 0;
        frame = bigger;
        frameSize = size;
    }
    jbyte *nv21 = (*env)->GetPrimitiveArrayCritical(env, frameData, NULL);
    const unsigned char *yPlane = (const unsigned char *) nv21;
    const unsigned char *vuPlane = yPlane + (size_t) width * height;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            const unsigned char *vu = vuPlane + (size_t) (y / 2) * width + (x & ~1);
            int c = 298 * (yPlane[(size_t) y * width + x] - 16) + 128;
            int d = vu[1] - 128, e = vu[0] - 128;
            int dx = frameDataType == 2 ? width - 1 - x : x;
            unsigned char *out = frame + ((size_t) y * width + dx) * 4;
            out[0] = clamp((c + 409 * e) >> 8);
            out[1] = clamp((c - 100 * d - 208 * e) >> 8);
            out[2] = clamp((c + 516 * d) >> 8);
            out[3] = 255;
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, frameData, nv21, JNI_ABORT);
    return (jlong) (size_t) frame;
}

/* Copies width x height RGBA pixels into the bitmap. They go through Bitmap.setPixels as ARGB
 * colours, which every Bitmap takes alike, where copyPixelsFromBuffer takes the bitmap's own
 * memory layout (RGBA bytes on a device, ARGB ints on the Robolectric host). */
JNIEXPORT void JNICALL Java_com_cynorix_gfxlite_1android_utils_JNIWrapper_bitmapFromPointer(
        JNIEnv *env, jclass cls, jlong firstPixel, jint width, jint height, jobject bm) {
    if (firstPixel == 0 || firstPixel == -1)
        return;
    const unsigned char *rgba = (const unsigned char *) (size_t) firstPixel;
    jintArray colors = (*env)->NewIntArray(env, width * height);
    if (colors == NULL)
        return;
    jint *argb = (*env)->GetPrimitiveArrayCritical(env, colors, NULL);
    for (size_t i = 0; i < (size_t) width * height; i++, rgba += 4)
        argb[i] = (jint) (((unsigned) rgba[3] << 24) | (rgba[0] << 16) | (rgba[1] << 8) | rgba[2]);
    (*env)->ReleasePrimitiveArrayCritical(env, colors, argb, 0);
    jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bm), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bm, setPixels, colors, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, colors);
}

JNIEXPORT jbyteArray JNICALL Java_com_cynorix_gfxlite_1android_utils_JNIWrapper_arrayFromPointer(
        JNIEnv *env, jclass cls, jlong firstPixel, jint length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) (size_t) firstPixel);
    return array;
}

static void toYUV(const unsigned char *p, unsigned char *yuv) {
    int r = p[0], g = p[1], b = p[2];
    yuv[0] = clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
    yuv[1] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
    yuv[2] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
}

/* Y,U,V bytes per pixel in a new buffer the caller owns; flags are not used. */
JNIEXPORT jlong JNICALL Java_com_cynorix_gfxlite_1android_utils_JNIWrapper_rgb2yuv(
        JNIEnv *env, jclass cls, jlong firstPixel, jint count, jint flags) {
    const unsigned char *rgba = (const unsigned char *) (size_t) firstPixel;
    unsigned char *out = malloc((size_t) count * 3);
    if (out == NULL)
        return 0;
    for (int i = 0; i < count; i++)
        toYUV(rgba + (size_t) i * 4, out + (size_t) i * 3);
    return (jlong) (size_t) out;
}

/* A Y plane, then a U plane, then a V plane, count bytes each, in a new buffer the caller owns. */
JNIEXPORT jlong JNICALL Java_com_cynorix_gfxlite_1android_utils_JNIWrapper_rgb2yuvPlanar(
        JNIEnv *env, jclass cls, jlong firstPixel, jint count, jint flags) {
    const unsigned char *rgba = (const unsigned char *) (size_t) firstPixel;
    unsigned char *out = malloc((size_t) count * 3);
    if (out == NULL)
        return 0;
    for (int i = 0; i < count; i++) {
        unsigned char yuv[3];
        toYUV(rgba + (size_t) i * 4, yuv);
        out[i] = yuv[0];
        out[count + i] = yuv[1];
        out[2 * (size_t) count + i] = yuv[2];
    }
    return (jlong) (size_t) out;
}
