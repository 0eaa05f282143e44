// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Stand-in for a Firebase query: a location, optionally ordered by one child's value. */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    /** Like the real one, the value arrives later, on the main thread, as it stands then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, database.read(path), orderBy));
            }
        });
    }
}
