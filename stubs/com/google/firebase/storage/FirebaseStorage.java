// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Storage: files are byte arrays kept in memory under their path for the
 * life of the process; a file's download URL is gs://ptwedding/ followed by its path.
 */
public class FirebaseStorage {

    static final String URL_PREFIX = "gs://ptwedding/";

    private static FirebaseStorage instance;

    final Map<String, byte[]> files = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith(URL_PREFIX)) {
            throw new IllegalArgumentException("Not a storage URL: " + url);
        }
        return new StorageReference(this, url.substring(URL_PREFIX.length()));
    }
}
