/*
 * Returns a reference to one fixed child node under the root of the default Firebase Realtime
 * Database instance, so all callers share that path.
 */
package com.pelrerel.vr.firebases;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseInstance {
    public static DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference().child("2017");
    }
}
