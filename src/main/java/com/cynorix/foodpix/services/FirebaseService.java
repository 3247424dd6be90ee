package com.cynorix.foodpix.services;

import android.content.Context;

import com.cynorix.foodpix.model.Product;

import java.util.List;

public class FirebaseService {
    private static FirebaseService mInstance;
    private FirebaseListener mListener;

    public static FirebaseService get(Context context) {
        if (mInstance == null)
            mInstance = new FirebaseService();
        return mInstance;
    }

    public void setListener(FirebaseListener listener) {
        mListener = listener;
    }

    public void downloadProducts(String restaurantId) {
    }

    public void getRestaurant(String restaurantId) {
    }

    public void getSection(String path, List<Product> products) {
    }
}
