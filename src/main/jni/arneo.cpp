// libarneo: the natives of arneocv itself (NativeInterface and GPSManager). The vision features'
// natives are compiled in from stubs/native.
#include <jni.h>
#include <cmath>
#include <opencv2/core.hpp>

extern "C" {

// A new CV_8UC4 header over width x height RGBA pixels at data, no copy; new Mat(long) adopts it.
JNIEXPORT jlong JNICALL Java_com_cynorix_arneocv_utils_NativeInterface_MatFromPointer(JNIEnv *, jclass, jlong data, jint width, jint height) {
    return (jlong) new cv::Mat(height, width, CV_8UC4, (void *) data);
}

// GPSManager: one origin per process; points are metres east and north of it on a sphere of the
// Earth's mean radius (equirectangular, good for the short distances around the origin).
static const double EARTH_RADIUS = 6371000.0;
static double originLatitude = 0, originLongitude = 0;

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_location_GPSManager_initializeNative(JNIEnv *, jobject, jdouble latitude, jdouble longitude) {
    originLatitude = latitude;
    originLongitude = longitude;
}

JNIEXPORT jfloatArray JNICALL Java_com_cynorix_arneocv_feature_location_GPSManager_getPointFromOriginNative(JNIEnv *env, jobject, jdouble latitude, jdouble longitude) {
    double rad = M_PI / 180.0;
    jfloat point[2] = {
        (jfloat) ((longitude - originLongitude) * rad * EARTH_RADIUS * cos(originLatitude * rad)),
        (jfloat) ((latitude - originLatitude) * rad * EARTH_RADIUS)
    };
    jfloatArray ret = env->NewFloatArray(2);
    env->SetFloatArrayRegion(ret, 0, 2, point);
    return ret;
}

}
