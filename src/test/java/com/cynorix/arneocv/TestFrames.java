package com.cynorix.arneocv;

import android.hardware.Camera;

import com.cynorix.arneocv.core.ArneoCV;

import java.util.Random;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/** Camera parameters and RGBA frames as ArneoCV gets them. */
public class TestFrames {
    public static final int W = 320, H = 240;

    /** The parameters of Robolectric's camera, previewing W x H, with the view angles it lacks. */
    public static Camera.Parameters cameraParameters() {
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        camera.release();
        p.setPreviewSize(W, H);
        p.set("horizontal-view-angle", "60");
        p.set("vertical-view-angle", "45");
        p.set("focal-length", "4");
        return p;
    }

    /** An ArneoCV over those parameters; making one loads libarneo and OpenCV. */
    public static ArneoCV arneoCV() {
        return new ArneoCV(cameraParameters());
    }

    public static Mat blank(double grey) {
        return new Mat(H, W, CvType.CV_8UC4, new Scalar(grey, grey, grey, 255));
    }

    /** A 200x150 page of coloured shapes on paper, different for each seed. */
    public static Mat page(int seed) {
        Mat m = new Mat(150, 200, CvType.CV_8UC4, new Scalar(235, 230, 215, 255));
        Random r = new Random(seed);
        for (int i = 0; i < 24; i++) {
            Point p = new Point(r.nextInt(200), r.nextInt(150));
            Scalar c = new Scalar(r.nextInt(200), r.nextInt(200), r.nextInt(200), 255);
            if (i % 2 == 0) Imgproc.rectangle(m, p, new Point(p.x + 10 + r.nextInt(60), p.y + 10 + r.nextInt(40)), c, -1);
            else Imgproc.circle(m, p, 5 + r.nextInt(25), c, -1);
        }
        return m;
    }

    /** A grey frame with the image resized into the given box. */
    public static Mat frameWith(Mat image, Rect at) {
        Mat frame = blank(90);
        Imgproc.resize(image, frame.submat(at), at.size());
        return frame;
    }
}
