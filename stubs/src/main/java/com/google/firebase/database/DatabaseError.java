/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served
 * here. One in-process tree of values: what is written can be read and queried back.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
