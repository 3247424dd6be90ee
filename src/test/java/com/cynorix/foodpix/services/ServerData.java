package com.cynorix.foodpix.services;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Writes a server folder for the Firebase stand-in and names it in the "foodpix.server" setting.
 */
public class ServerData {
    static final String JSON = "{'restaurants':{'r1':{'name':'Tasca','hasLogo':true,"
            + "'locations':{'a':{'mail':'m@t.es','phone':'91','address':'Mayor 1'}}}},"
            + "'products':{'r1':{'p1':{'name':'One','price':2.5,'image':'products/r1/p1.png',"
            + "'nutrition':{'kcal':100,'protein':3},'allergens':['Milk']},"
            + "'p2':{'name':'Two','active':false,'image':'products/r1/p2.png'},"
            + "'p3':{'name':'Three','image':'products/r1/p3.png'}}},"
            + "'sections':{'r1':{'menu':{'name':'Menu','subsections':{"
            + "'a':{'name':'A','products':['p1','p2','px']},'b':{'name':'B','products':['p3']}}}}}}";

    /**
     * The database is the JSON, written with ' for ". Files ending in .png get a small picture, the
     * others their own path as content.
     */
    public static void write(File folder, String json, String... storageFiles) throws IOException {
        Files.write(new File(folder, "database.json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        for (String path : storageFiles) {
            File file = new File(folder, "storage/" + path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                if (path.endsWith(".png"))
                    Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                else
                    out.write(path.getBytes(StandardCharsets.UTF_8));
            }
        }
        System.setProperty("foodpix.server", folder.getPath());
    }

    /** Runs the main looper until done answers true, for at most 15 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
