// Working replacement for the Firebase Realtime Database's error; the in-memory tree raises none.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
