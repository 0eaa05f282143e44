// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.database;

/** Stand-in for the error of a cancelled read; the in-memory tree refuses no read. */
public class DatabaseError {

    public DatabaseException toException() {
        return new DatabaseException("The read was cancelled");
    }
}
