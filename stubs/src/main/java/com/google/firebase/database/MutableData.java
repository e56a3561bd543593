/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served
 * here. One in-process tree of values: what is written can be read and queried back.
 */
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
