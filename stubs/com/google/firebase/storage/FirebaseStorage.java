// Stands in for Firebase Cloud Storage (com.google.firebase.storage.FirebaseStorage): files' bytes
// and metadata kept in memory by path for the life of the process instead of a remote bucket.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    // Touched on the main thread only.
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, StorageMetadata> metadata = new HashMap<>();

    private FirebaseStorage() { }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
