package com.cynorix.arneocv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Writes the files the vision stand-ins read (formats at the top of stubs/native/dbow2_detector.cpp
 * and stubs/native/natural_feature_tracker.cpp): a classifier of page thumbnails and a logo.bin of
 * page images. Also a program, with OpenCV's JNI library on java.library.path:
 * PageFiles PAGE_IMAGE "PATH;PAGE" CLASSIFIER_OUT LOGO_BIN_OUT
 */
public class PageFiles {
    public static final int SIDE = 32;

    /** Pages are RGBA (or BGR) images; ids[i] is "<path>;<page>" of pages[i]. */
    public static void writeClassifier(File file, String[] ids, Mat[] pages) throws IOException {
        try (OutputStream out = open(file)) {
            out.write(("ARNEOCLS " + SIDE + " " + ids.length + "\n").getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < ids.length; i++) {
                Mat thumb = new Mat();
                Imgproc.resize(grey(pages[i]), thumb, new Size(SIDE, SIDE), 0, 0, Imgproc.INTER_AREA);
                out.write((ids[i] + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes(thumb));
            }
        }
    }

    /** One page record: its number, then the image in grey. */
    public static void writeLogo(File file, int page, Mat image) throws IOException {
        Mat grey = grey(image);
        try (OutputStream out = open(file)) {
            out.write((page + " " + grey.cols() + " " + grey.rows() + "\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes(grey));
        }
    }

    private static OutputStream open(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    private static Mat grey(Mat image) {
        Mat grey = new Mat();
        Imgproc.cvtColor(image, grey, image.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY);
        return grey;
    }

    private static byte[] bytes(Mat grey) {
        byte[] b = new byte[(int) grey.total()];
        grey.get(0, 0, b);
        return b;
    }

    public static void main(String[] args) throws IOException {
        System.loadLibrary("opencv_java3");
        Mat page = Imgcodecs.imread(args[0]);
        if (page.empty()) throw new IOException("cannot read " + args[0]);
        writeClassifier(new File(args[2]), new String[]{args[1]}, new Mat[]{page});
        writeLogo(new File(args[3]), Integer.parseInt(args[1].split(";")[1]), page);
    }
}
