/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseError: the message of a failed read.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
