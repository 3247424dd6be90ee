/*
 * Stand-in for the natural-feature page tracker behind NaturalFeatureTracker's natives (feature
 * matching and a solved page pose). It looks for its target pages in the grey frame by multi-scale
 * template matching (normalised correlation, frame shrunk to WORK_WIDTH pixels across; the page at
 * its own aspect from MIN_SCALE of the frame width up, and stretched over the whole frame) and,
 * when a page scores MIN_SCORE or more, fills a 4x4 view matrix in the engine's layout (as
 * gfxlite's Camera.setMatrix(float[]) reads it: row vectors, the translation at 12, 13 and 14): the
 * page lies in the z = 0 plane, one unit wide, centred at the origin, seen unrotated by the engine's
 * camera, looking down -z with a vertical field of view of FOVY degrees over the frame's height.
 * processFrame returns the target's index, -1 when none is
 * found. One tracker per process: setLogo replaces the targets with one page from a logo.bin file,
 * addImageToTrack adds one, reinitialize forgets them all.
 *
 * logo.bin: one or more records, each a text line "<page> <width> <height>\n" followed by
 * width*height bytes of that page image in grey, row by row.
 */
#include <jni.h>
#include <cmath>
#include <cstdio>
#include <fstream>
#include <vector>
#include <opencv2/imgproc.hpp>

namespace {

const int WORK_WIDTH = 160;
const double MIN_SCALE = 0.3, MIN_SCORE = 0.6, FOVY = 45;

std::vector<cv::Mat> targets;

cv::Mat toGrey(const cv::Mat &m) {
    cv::Mat grey;
    if (m.channels() == 4) cv::cvtColor(m, grey, cv::COLOR_RGBA2GRAY);
    else if (m.channels() == 3) cv::cvtColor(m, grey, cv::COLOR_BGR2GRAY);
    else grey = m.clone();
    return grey;
}

// The best place of target t in the frame f: its score, and the box in f's pixels.
double match(const cv::Mat &f, const cv::Mat &t, cv::Rect &box) {
    double best = -1;
    std::vector<cv::Size> sizes(1, f.size());
    for (double s = MIN_SCALE; s <= 1.0; s += 0.05)
        sizes.push_back(cv::Size(cvRound(f.cols * s), cvRound(f.cols * s * t.rows / t.cols)));
    for (const cv::Size &size : sizes) {
        if (size.height > f.rows || size.height < 8) continue;
        cv::Mat scaled, result;
        cv::resize(t, scaled, size, 0, 0, cv::INTER_AREA);
        cv::matchTemplate(f, scaled, result, cv::TM_CCOEFF_NORMED);
        double score;
        cv::Point at;
        cv::minMaxLoc(result, nullptr, &score, nullptr, &at);
        if (score > best) {
            best = score;
            box = cv::Rect(at, size);
        }
    }
    return best;
}

}

extern "C" {

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_ar_NaturalFeatureTracker_setLogo(JNIEnv *env, jobject, jstring path, jint wantedPage) {
    const char *file = env->GetStringUTFChars(path, nullptr);
    std::ifstream in(file, std::ios::binary);
    env->ReleaseStringUTFChars(path, file);
    targets.clear();
    int page, width, height;
    while (in >> page >> width >> height && width > 0 && height > 0) {
        in.get();
        cv::Mat grey(height, width, CV_8UC1);
        if (!in.read((char *) grey.data, width * height)) break;
        if (page == wantedPage) {
            targets.push_back(grey);
            return;
        }
    }
    fprintf(stderr, "NFT stand-in: page %d not in logo file\n", wantedPage);
}

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_ar_NaturalFeatureTracker_addImageToTrack(JNIEnv *, jobject, jlong image) {
    targets.push_back(toGrey(*(cv::Mat *) image));
}

JNIEXPORT void JNICALL Java_com_cynorix_arneocv_feature_ar_NaturalFeatureTracker_reinitialize(JNIEnv *, jobject) {
    targets.clear();
}

JNIEXPORT jint JNICALL Java_com_cynorix_arneocv_feature_ar_NaturalFeatureTracker_processFrame(JNIEnv *env, jobject, jlong input, jlong, jfloatArray modelview) {
    cv::Mat &frame = *(cv::Mat *) input;
    if (targets.empty() || frame.empty()) return -1;
    double k = (double) WORK_WIDTH / frame.cols;
    cv::Mat small;
    cv::resize(toGrey(frame), small, cv::Size(WORK_WIDTH, std::max(1, cvRound(frame.rows * k))), 0, 0, cv::INTER_AREA);
    int found = -1;
    double bestScore = MIN_SCORE;
    cv::Rect box;
    for (size_t i = 0; i < targets.size(); i++) {
        cv::Rect r;
        double score = match(small, targets[i], r);
        if (score >= bestScore) {
            bestScore = score;
            found = (int) i;
            box = r;
        }
    }
    if (found < 0) return -1;
    // Box back in frame pixels; the page is box.width pixels wide, one unit.
    double width = box.width / k, cx = (box.x + box.width / 2.0) / k, cy = (box.y + box.height / 2.0) / k;
    double focal = frame.rows / 2.0 / tan(FOVY * CV_PI / 360);
    jfloat m[16] = {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        (jfloat) ((cx - frame.cols / 2.0) / width), (jfloat) (-(cy - frame.rows / 2.0) / width), (jfloat) (-focal / width), 1
    };
    env->SetFloatArrayRegion(modelview, 0, 16, m);
    return found;
}

}
