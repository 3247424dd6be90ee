/*
 * Stand-in for the monocular SLAM behind SlamFeature's native (a scene map built from the frames).
 * It answers a rotation-only pose from the orientation it is given (a 1x3 CV_32F Mat of azimuth,
 * pitch and roll in radians, as SensorManager.getOrientation gives them); the frame is not read.
 * The answer is the address of a new 4x4 CV_32F Mat that the caller adopts: the view matrix R^T
 * with R = Rz(-azimuth) * Rx(-pitch) * Ry(roll) and no translation; an empty Mat (no columns) when
 * no orientation is given.
 */
#include <jni.h>
#include <opencv2/core.hpp>

extern "C" JNIEXPORT jlong JNICALL Java_com_cynorix_arneocv_feature_slam_SlamFeature_processFrame(JNIEnv *, jobject, jlong, jlong rotMatAddr) {
    cv::Mat &rot = *(cv::Mat *) rotMatAddr;
    if (rot.total() < 3 || rot.type() != CV_32F) return (jlong) new cv::Mat();
    float a = -rot.at<float>(0), p = -rot.at<float>(1), r = rot.at<float>(2);
    cv::Matx33f rz(cos(a), -sin(a), 0, sin(a), cos(a), 0, 0, 0, 1);
    cv::Matx33f rx(1, 0, 0, 0, cos(p), -sin(p), 0, sin(p), cos(p));
    cv::Matx33f ry(cos(r), 0, sin(r), 0, 1, 0, -sin(r), 0, cos(r));
    cv::Matx33f view = (rz * rx * ry).t();
    cv::Mat *pose = new cv::Mat(cv::Mat::eye(4, 4, CV_32F));
    cv::Mat(view).copyTo((*pose)(cv::Rect(0, 0, 3, 3)));
    return (jlong) pose;
}
