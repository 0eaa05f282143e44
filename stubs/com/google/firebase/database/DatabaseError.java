package com.google.firebase.database;

/** Stand-in for the error of a cancelled read; the in-memory tree refuses no read. */
public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
