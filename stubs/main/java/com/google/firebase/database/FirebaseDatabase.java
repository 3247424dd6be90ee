/*
 * Stand-in for the Firebase Realtime Database SDK: getInstance and getReference. The database is
 * the JSON file <folder>/database.json, where <folder> is the system property "foodpix.server";
 * each read parses the file afresh.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase mInstance;

    public static synchronized FirebaseDatabase getInstance() {
        if (mInstance == null)
            mInstance = new FirebaseDatabase();
        return mInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
