// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/** Stand-in for a Firebase Storage location; see FirebaseStorage. */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * The metadata argument is ignored and the bytes are stored before this returns, unlike
     * Firebase, which uploads in the background and records the content type.
     */
    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        synchronized (storage) {
            storage.files.put(path, bytes.clone());
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public Task<Uri> getDownloadUrl() {
        synchronized (storage) {
            if (!storage.files.containsKey(path)) return Tasks.forException(new IOException("Object does not exist at location " + path));
        }
        return Tasks.forResult(Uri.parse(FirebaseStorage.URL_PREFIX + path));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        if (bytes == null) return Tasks.forException(new IOException("Object does not exist at location " + path));
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes"));
        return Tasks.forResult(bytes.clone());
    }
}
