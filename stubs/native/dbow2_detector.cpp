/*
 * Stand-in for the DBoW2 page recogniser behind DBoW2Detector's natives (a bag-of-words vocabulary
 * over image features). It shrinks the frame to a small grey thumbnail and compares it with the
 * reference thumbnails of the classifier file (zero-mean, unit-variance thumbnails; distance =
 * 1 - normalised correlation); the id of the closest page is the answer when its distance is under
 * MAX_DISTANCE, "" otherwise. One detector per process; pause/start switch it off/on.
 *
 * Classifier file: a text line "ARNEOCLS <side> <count>\n", then <count> entries, each a text line
 * "<path>;<page>\n" followed by side*side bytes: the page image in grey (OpenCV's RGB-to-grey),
 * resized to side x side with area interpolation, row by row. A missing or unreadable file
 * leaves no pages: nothing is recognised.
 */
#include <jni.h>
#include <cstdio>
#include <fstream>
#include <string>
#include <vector>
#include <opencv2/imgproc.hpp>

namespace {

const double MAX_DISTANCE = 0.3;

struct Page {
    std::string id;
    cv::Mat thumb; // CV_32F, zero mean, unit variance
};

std::vector<Page> pages;
int side = 32;
bool running = true;

cv::Mat normalised(const cv::Mat &grey) {
    cv::Mat f, mean, dev;
    grey.convertTo(f, CV_32F);
    cv::meanStdDev(f, mean, dev);
    return (f - mean.at<double>(0)) / std::max(dev.at<double>(0), 1e-6);
}

}

extern "C" {

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_detection_DBoW2Detector_initDetector(JNIEnv *env, jobject, jstring dataPath) {
    const char *path = env->GetStringUTFChars(dataPath, nullptr);
    std::ifstream in(path, std::ios::binary);
    env->ReleaseStringUTFChars(dataPath, path);
    pages.clear();
    running = true; // a new detector starts unpaused, as DBoW2Detector does
    std::string magic;
    int count = 0;
    if (!(in >> magic >> side >> count) || magic != "ARNEOCLS" || side <= 0) {
        fprintf(stderr, "DBoW2 stand-in: no classifier read\n");
        return;
    }
    in.get();
    for (int i = 0; i < count; i++) {
        Page p;
        cv::Mat grey(side, side, CV_8UC1);
        if (!std::getline(in, p.id) || !in.read((char *) grey.data, side * side)) break;
        p.thumb = normalised(grey);
        pages.push_back(p);
    }
}

JNIEXPORT jstring JNICALL Java_com_cynorix_arneocv_feature_detection_DBoW2Detector_processFrame(JNIEnv *env, jobject, jlong matAddr) {
    cv::Mat &frame = *(cv::Mat *) matAddr;
    const char *best = "";
    if (running && !pages.empty() && !frame.empty()) {
        cv::Mat grey, thumb;
        if (frame.channels() == 4) cv::cvtColor(frame, grey, cv::COLOR_RGBA2GRAY);
        else if (frame.channels() == 3) cv::cvtColor(frame, grey, cv::COLOR_BGR2GRAY);
        else grey = frame;
        cv::resize(grey, thumb, cv::Size(side, side), 0, 0, cv::INTER_AREA);
        thumb = normalised(thumb);
        double bestDistance = MAX_DISTANCE;
        for (const Page &p : pages) {
            double distance = 1.0 - thumb.dot(p.thumb) / (side * side);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p.id.c_str();
            }
        }
    }
    return env->NewStringUTF(best);
}

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_detection_DBoW2Detector_onPauseNative(JNIEnv *, jobject) {
    running = false;
}

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_detection_DBoW2Detector_onStartNative(JNIEnv *, jobject) {
    running = true;
}

}
