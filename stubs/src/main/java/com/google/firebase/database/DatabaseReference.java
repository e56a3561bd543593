/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served
 * here. One in-process tree of values: what is written can be read and queried back.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return key();
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue(CompletionListener listener) {
        database.write(path, null);
        if (listener != null) {
            database.post(() -> listener.onComplete(null, this));
        }
    }

    /** Runs the handler on the main looper against the current value and stores its result if it succeeds. */
    public void runTransaction(Transaction.Handler handler) {
        database.post(() -> {
            MutableData data = new MutableData(database.read(path));
            Transaction.Result result = handler.doTransaction(data);
            if (result.isSuccess()) {
                database.write(path, data.getValue());
            }
            handler.onComplete(null, result.isSuccess(), new DataSnapshot(getKey(), database.read(path)));
        });
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
