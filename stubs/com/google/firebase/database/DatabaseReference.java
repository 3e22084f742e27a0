// Working replacement for the Firebase Realtime Database's reference: a path in the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Like the database's default rules, reading and writing need a signed-in user.
     * Writes each value at its key, a path relative to this reference; a null value removes it.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> updateChildren(Map<String, Object> update) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return new Task<>(new RuntimeException("Permission denied"));
        }
        synchronized (database) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                String[] keys = child(entry.getKey()).path.split("/");
                Map<String, Object> node = database.root;
                for (int i = 0; i < keys.length - 1; i++) {
                    if (!(node.get(keys[i]) instanceof Map)) {
                        node.put(keys[i], new HashMap<String, Object>());
                    }
                    node = (Map<String, Object>) node.get(keys[i]);
                }
                if (entry.getValue() == null) {
                    // Parents emptied by a removal stay as empty maps and read back as such,
                    // whereas the real database drops empty nodes and reads null there.
                    node.remove(keys[keys.length - 1]);
                } else {
                    // The value object itself is stored, not a serialised copy.
                    node.put(keys[keys.length - 1], entry.getValue());
                }
            }
        }
        return new Task<>(null);
    }

    /**
     * Calls the listener back once, on the main thread, with what is stored here then.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    listener.onCancelled(new DatabaseError("Permission denied"));
                    return;
                }
                DataSnapshot snapshot;
                synchronized (database) {
                    snapshot = new DataSnapshot(database.root).child(path);
                }
                listener.onDataChange(snapshot);
            }
        });
    }
}
