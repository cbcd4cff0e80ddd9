// Stands in for Firebase Realtime Database's DatabaseError. The in-memory tree refuses no read, so
// none is ever made; the class is here for the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
