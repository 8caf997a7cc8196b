/*
 * Stand-in for com.google.firebase.database.DatabaseError (not served). The in-memory database
 * never cancels a listener, so none is made; the listener interfaces name the type.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
