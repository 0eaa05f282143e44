// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/** Stand-in for a Firebase Storage upload; the bytes are stored before it is returned. */
public class UploadTask {

    /** Stand-in for the state of an upload. */
    public static class TaskSnapshot {
    }

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }
}
