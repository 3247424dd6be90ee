/*
 * Downloads single files from Firebase Storage into the foodpix directory on external storage,
 * keeping each file's storage path. The classifier, logo, restaurant and product entry points each
 * turn their arguments into a storage path and pass it to the shared sync, which reports SUCCESS
 * or FAILURE to the caller's listener. syncProduct first reads the product's image path from the
 * Realtime Database, so it needs two round trips.
 */
package com.cynorix.foodpix.services;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cynorix.foodpix.model.Restaurant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

/**
 * Copies files from Firebase Storage into the foodpix directory on external storage, each at the
 * same path it has in storage. Listeners are called on the main thread.
 */
public class StorageService {
    private static final String TAG = "StorageService";

    public enum StorageSyncStatus {
        SUCCESS, FAILURE
    }

    public interface SyncListener {
        void onFinish(StorageSyncStatus status);
    }

    public interface BooleanStatusListener {
        void onFinish(boolean success);
    }

    private static StorageService mInstance;

    /**
     * Built on the first call and reused afterwards.
     */
    public static StorageService getInstance(Context context) {
        if (mInstance == null)
            mInstance = new StorageService();
        return mInstance;
    }

    /**
     * Example: "logos/x/logo.bin" becomes "<external storage>/foodpix/logos/x/logo.bin". The path
     * is not checked, so ".." segments would leave the directory.
     */
    public static String getPathFromFoodpixDirectoryForFile(String relativePath) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/foodpix/" + relativePath;
    }

    /**
     * The listener gets true only for SUCCESS.
     */
    public void syncClassifier(final BooleanStatusListener listener) {
        sync("classifier/classifier", new SyncListener() {
            @Override
            public void onFinish(StorageSyncStatus status) {
                listener.onFinish(status == StorageSyncStatus.SUCCESS);
            }
        });
    }

    /**
     * The id is a detection id, "<path>;<page>": the page logos of that path are in one file.
     */
    public void syncLogo(String id, SyncListener listener) {
        // Example: "menus/a;3" fetches "logos/menus/a/logo.bin". An id without ';' is used whole.
        sync("logos/" + id.split(";")[0] + "/logo.bin", listener);
    }

    /**
     * Calls the listener twice, once for the logo and once for the background.
     */
    public void syncRestaurant(Restaurant restaurant, SyncListener listener) {
        // The two downloads run independently, so the callbacks can come in either order, and a
        // listener that waits for both must count to two.
        sync("restaurants/" + restaurant.getId() + "/logo.png", listener);
        sync("restaurants/" + restaurant.getId() + "/background.png", listener);
    }

    /**
     * The picture's path is the product's image path in the database.
     */
    public void syncProduct(String restaurantId, String productId, final SyncListener listener) {
        FirebaseDatabase.getInstance().getReference("products").child(restaurantId).child(productId).child("image")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing image value fails at once, without any storage request.
                        if (snapshot.exists())
                            sync(snapshot.getValue().toString(), listener);
                        else
                            listener.onFinish(StorageSyncStatus.FAILURE);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.w(TAG, error.getMessage());
                        listener.onFinish(StorageSyncStatus.FAILURE);
                    }
                });
    }

    private void sync(final String path, final SyncListener listener) {
        File file = new File(getPathFromFoodpixDirectoryForFile(path));
        // The parent directories are made first so that the download has somewhere to write;
        // whether mkdirs succeeds is not checked, and a failure then surfaces through the
        // download's failure callback.
        file.getParentFile().mkdirs();

        FirebaseStorage.getInstance().getReference().child(path).getFile(file)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        listener.onFinish(StorageSyncStatus.SUCCESS);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The storage path is logged with the error so that a failed file can be
                        // identified.
                        Log.w(TAG, path + ": " + e.getMessage());
                        listener.onFinish(StorageSyncStatus.FAILURE);
                    }
                });
    }
}
