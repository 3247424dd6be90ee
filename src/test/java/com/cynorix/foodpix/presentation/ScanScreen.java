package com.cynorix.foodpix.presentation;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cynorix.arneocv.PageFiles;
import com.cynorix.arneocv.TestFrames;
import com.cynorix.foodpix.services.CacheManager;
import com.cynorix.foodpix.services.DownloadManager;
import com.cynorix.foodpix.services.ServerData;
import com.cynorix.foodpix.services.StorageService;
import com.cynorix.host.CameraDeviceShadow;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * A server folder for the Firebase stand-in with one restaurant and its menu page, and the camera
 * frames that show that page or another one.
 */
class ScanScreen {
    static final String JSON = "{'restaurants':{'r1':{'name':'Tasca','description':'Tapas','hasLogo':true,"
            + "'locations':{'a':{'mail':'m@t.es','phone':'91','address':'Mayor 1'}}}},"
            + "'products':{'r1':{'p1':{'name':'One','price':2.5,'description':'Fried','ingredients':'Egg',"
            + "'image':'products/r1/p1.png','nutrition':{'kcal':100,'protein':3},'allergens':['Milk']},"
            + "'p2':{'name':'Two','active':false,'image':'products/r1/p2.png'},"
            + "'p3':{'name':'Three'},"
            + "'p4':{'name':'Four','price':4,'description':'Sweet','image':'products/r1/p4.png'}}},"
            + "'sections':{'r1':{'menu':{'name':'Menu','subsections':{"
            + "'a':{'name':'A','products':['p1','px','p2','p4']},'b':{'name':'B','products':['p3']}}}}}}";

    static {
        System.loadLibrary("opencv_java3");
    }

    static final Mat PAGE = TestFrames.page(7);

    /** Writes the server folder and names it in the stand-in's setting. */
    static void write(File folder) throws IOException {
        ServerData.write(folder, JSON, "products/r1/p1.png", "products/r1/p2.png",
                "products/r1/p4.png", "restaurants/r1/logo.png");
        PageFiles.writeClassifier(new File(folder, "storage/classifier/classifier"), new String[]{"r1/menu;0"}, new Mat[]{PAGE});
        PageFiles.writeLogo(new File(folder, "storage/logos/r1/menu/logo.bin"), 0, PAGE);
    }

    /**
     * Writes the server folder and syncs the classifier, as LoadingActivity does before the scan
     * screen. The caches of an earlier test's app go first, as a new app process starts without
     * them.
     */
    static void serve(File folder) throws Exception {
        CacheManager.clear();
        DownloadManager.clear();
        write(folder);
        final boolean[] synced = new boolean[1];
        StorageService.getInstance(null).syncClassifier(new StorageService.BooleanStatusListener() {
            @Override
            public void onFinish(boolean success) {
                synced[0] = success;
            }
        });
        idleUntil(() -> synced[0]);
    }

    static ActivityController<ScanActivity> start() {
        return Robolectric.buildActivity(ScanActivity.class).setup();
    }

    /** The camera's view of the image: turned a quarter clockwise, as ArneoCV turns it back. */
    static Bitmap frame(Mat image) {
        Mat turned = new Mat();
        Core.rotate(image, turned, Core.ROTATE_90_CLOCKWISE);
        byte[] rgba = new byte[(int) turned.total() * 4];
        turned.get(0, 0, rgba);
        int[] argb = new int[(int) turned.total()];
        for (int i = 0; i < argb.length; i++)
            argb[i] = 0xFF000000 | (rgba[i * 4] & 0xFF) << 16 | (rgba[i * 4 + 1] & 0xFF) << 8 | rgba[i * 4 + 2] & 0xFF;
        return Bitmap.createBitmap(argb, turned.cols(), turned.rows(), Bitmap.Config.ARGB_8888);
    }

    /** Feeds the frame and turns the main looper until done answers true, for at most 30 s. */
    static void feedUntil(Bitmap frame, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            if (frame != null)
                CameraDeviceShadow.feed(frame);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        feedUntil(null, done);
    }

    /** A private field of the object or of its classes, as the activity keeps its state there. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
