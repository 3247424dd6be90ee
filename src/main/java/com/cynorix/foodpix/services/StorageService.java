package com.cynorix.foodpix.services;

import android.content.Context;

import com.cynorix.foodpix.model.Restaurant;

public class StorageService {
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

    public static StorageService getInstance(Context context) {
        if (mInstance == null)
            mInstance = new StorageService();
        return mInstance;
    }

    public static String getPathFromFoodpixDirectoryForFile(String relativePath) {
        return relativePath;
    }

    public void syncClassifier(BooleanStatusListener listener) {
    }

    public void syncLogo(String id, SyncListener listener) {
    }

    public void syncRestaurant(Restaurant restaurant, SyncListener listener) {
    }

    public void syncProduct(String restaurantId, String productId, SyncListener listener) {
    }
}
