/*
 * Stand-in for the face detector and face swapper behind FaceDetector's and FaceSwapper's natives
 * (facial landmarks fitted with a model file). Faces are found with OpenCV's Haar cascade
 * haarcascade_frontalface_default.xml from Debian's opencv-data (/usr/share/opencv4/haarcascades);
 * the model paths given by the Java side are not read. FaceDetector answers the faces as
 * x, y, width, height per face. FaceSwapper keeps the face found in the background frame and,
 * for each face in a frame, copies the chosen parts (eyes, eyebrows, nose, mouth: fixed boxes
 * inside the face box, PARTS) from the background face over it, resized. One of each per process.
 */
#include <jni.h>
#include <cstdio>
#include <vector>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>

namespace {

const char *CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";

// Part boxes as fractions of the face box: x, y, width, height. Order: eyes, eyebrows, nose, mouth.
const float PARTS[4][4] = {
    {0.15f, 0.30f, 0.70f, 0.18f}, {0.15f, 0.18f, 0.70f, 0.12f}, {0.35f, 0.40f, 0.30f, 0.28f}, {0.28f, 0.66f, 0.44f, 0.22f}
};

bool parts[4] = {true, true, true, true};
cv::Mat background;
cv::Rect backgroundFace;

std::vector<cv::Rect> detect(const cv::Mat &frame) {
    static cv::CascadeClassifier cascade;
    if (cascade.empty() && !cascade.load(CASCADE)) fprintf(stderr, "Face stand-in: cannot load %s\n", CASCADE);
    std::vector<cv::Rect> faces;
    if (cascade.empty() || frame.empty()) return faces;
    cv::Mat grey;
    if (frame.channels() == 4) cv::cvtColor(frame, grey, cv::COLOR_RGBA2GRAY);
    else if (frame.channels() == 3) cv::cvtColor(frame, grey, cv::COLOR_BGR2GRAY);
    else grey = frame.clone();
    cv::equalizeHist(grey, grey);
    cascade.detectMultiScale(grey, faces, 1.1, 3, 0, cv::Size(30, 30));
    return faces;
}

cv::Rect part(const cv::Rect &face, int i) {
    return cv::Rect(face.x + cvRound(PARTS[i][0] * face.width), face.y + cvRound(PARTS[i][1] * face.height),
                    cvRound(PARTS[i][2] * face.width), cvRound(PARTS[i][3] * face.height));
}

}

extern "C" {

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_face_FaceDetector_initFaceDetector(JNIEnv *, jobject, jstring) {
    detect(cv::Mat());
}

JNIEXPORT jintArray JNICALL Java_com_cynorix_arneocv_feature_face_FaceDetector_processFrame(JNIEnv *env, jobject, jlong matAddrRgba) {
    std::vector<cv::Rect> faces = detect(*(cv::Mat *) matAddrRgba);
    std::vector<jint> boxes;
    for (const cv::Rect &f : faces) boxes.insert(boxes.end(), {f.x, f.y, f.width, f.height});
    jintArray ret = env->NewIntArray((jsize) boxes.size());
    env->SetIntArrayRegion(ret, 0, (jsize) boxes.size(), boxes.data());
    return ret;
}

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_face_FaceSwapper_initFaceSwapper(JNIEnv *, jobject, jstring) {
    detect(cv::Mat());
}

JNIEXPORT jboolean JNICALL Java_com_cynorix_arneocv_feature_face_FaceSwapper_setBackgroundFrame(JNIEnv *, jobject, jlong matAddrRgba) {
    std::vector<cv::Rect> faces = detect(*(cv::Mat *) matAddrRgba);
    background = faces.empty() ? cv::Mat() : ((cv::Mat *) matAddrRgba)->clone();
    if (!faces.empty()) backgroundFace = faces[0];
    return !faces.empty();
}

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_face_FaceSwapper_changeFacePartsNative(JNIEnv *, jobject, jboolean eyes, jboolean eyebrows, jboolean nose, jboolean mouth) {
    parts[0] = eyes;
    parts[1] = eyebrows;
    parts[2] = nose;
    parts[3] = mouth;
}

JNIEXPORT jboolean JNICALL Java_com_cynorix_arneocv_feature_face_FaceSwapper_processFrame(JNIEnv *, jobject, jlong matAddrRgba) {
    cv::Mat &frame = *(cv::Mat *) matAddrRgba;
    std::vector<cv::Rect> faces = detect(frame);
    if (background.empty() || background.type() != frame.type()) return !faces.empty();
    cv::Rect inBackground(0, 0, background.cols, background.rows), inFrame(0, 0, frame.cols, frame.rows);
    for (const cv::Rect &face : faces)
        for (int i = 0; i < 4; i++) {
            cv::Rect from = part(backgroundFace, i) & inBackground, to = part(face, i) & inFrame;
            if (parts[i] && !from.empty() && !to.empty())
                cv::resize(background(from), frame(to), to.size());
        }
    return !faces.empty();
}

}
