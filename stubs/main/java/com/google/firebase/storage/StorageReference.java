/*
 * Stand-in for the Firebase Storage SDK's StorageReference: child, and getFile, which copies
 * <"foodpix.server" folder>/storage/<path> to the given file.
 */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(path, destinationFile);
    }
}
