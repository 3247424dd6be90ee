/*
 * Stand-in for the Firebase Storage SDK: getInstance and getReference (the root). The stored files
 * are those under <folder>/storage/, where <folder> is the system property "foodpix.server".
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage mInstance;

    public static synchronized FirebaseStorage getInstance() {
        if (mInstance == null)
            mInstance = new FirebaseStorage();
        return mInstance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
