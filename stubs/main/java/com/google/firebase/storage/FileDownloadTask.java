/*
 * Stand-in for the Firebase Storage SDK's FileDownloadTask: the copy of
 * <"foodpix.server" folder>/storage/<path> to the destination file is done when the task is made;
 * addOnSuccessListener and addOnFailureListener then answer on the main thread, as the SDK does
 * (failure when the stored file is missing or cannot be copied).
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask {
    public class TaskSnapshot {
    }

    private Exception failure;

    FileDownloadTask(String path, File destinationFile) {
        try {
            String folder = System.getProperty("foodpix.server");
            if (folder == null)
                throw new IOException("system property foodpix.server is not set");
            Files.copy(new File(folder, "storage/" + path).toPath(), destinationFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            failure = e;
        }
    }

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (failure == null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(new TaskSnapshot()));
        return this;
    }

    public FileDownloadTask addOnFailureListener(final OnFailureListener listener) {
        if (failure != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(failure));
        return this;
    }
}
