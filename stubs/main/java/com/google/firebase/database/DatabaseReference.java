/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseReference: child, and
 * addListenerForSingleValueEvent, which reads the node at this path from
 * <"foodpix.server" folder>/database.json and answers on the main thread, as the SDK does: the
 * snapshot (exists() false when there is no such node), or onCancelled when the file cannot be
 * read or parsed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            String folder = System.getProperty("foodpix.server");
            if (folder == null)
                throw new IOException("system property foodpix.server is not set");
            byte[] json = Files.readAllBytes(new File(folder, "database.json").toPath());
            final DataSnapshot snapshot = new DataSnapshot(null, new JSONObject(new String(json, StandardCharsets.UTF_8))).child(path);
            main.post(() -> listener.onDataChange(snapshot));
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError(e.toString());
            main.post(() -> listener.onCancelled(error));
        }
    }
}
