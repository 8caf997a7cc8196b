/* Stand-in for com.google.firebase.database.DatabaseException (not served). */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
