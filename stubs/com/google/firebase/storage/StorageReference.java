// Stands in for Firebase Cloud Storage's StorageReference: a path under which FirebaseStorage keeps
// bytes. Tasks complete the way a remote answer comes: on the main thread, after the call returns.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Keeps the bytes of the file the uri names (a file: uri) under this path. */
    public Task<Void> putFile(Uri uri) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                storage.files.put(path, Files.readAllBytes(new File(uri.getPath()).toPath()));
                source.setResult(null);
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (storage.files.containsKey(path)) {
                storage.metadata.put(path, metadata);
                source.setResult(metadata);
            } else {
                source.setException(new FileNotFoundException("Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }

    /** Writes the kept bytes to the file; fails when nothing is kept under this path. */
    public Task<Void> getFile(File destination) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            byte[] bytes = storage.files.get(path);
            try {
                if (bytes == null) throw new FileNotFoundException("Object does not exist at location: " + path);
                Files.write(destination.toPath(), bytes);
                source.setResult(null);
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
