// Stands in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of
// FirebaseDatabase. Answers come the way a remote one does: on the main thread, after the call returns.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.split(new ArrayList<>(path), pathString));
    }

    /** The value is taken as it is at the call; the write lands, then the task succeeds. */
    public Task<Void> setValue(Object value) {
        final Object stored = FirebaseDatabase.toStored(value);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            database.set(path, stored);
            source.setResult(null);
        });
        return source.getTask();
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(database.get(path))));
    }

    /** The handler runs on the stored value and what it returns is stored; nothing runs between. */
    public void runTransaction(Transaction.Handler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Transaction.Result result = handler.doTransaction(new MutableData(database.get(path)));
            database.set(path, result.data.value);
            handler.onComplete(null, true, new DataSnapshot(database.get(path)));
        });
    }
}
