// Stands in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): signs in the Google
// account a credential names, keeps that user for the life of the process and tells the listeners.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    // Touched on the main thread only.
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() { }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The listener also hears the current state once, on the main thread, after this returns. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The credential's ID token is the e-mail of the account (see GoogleSignInAccount). That
     * e-mail's user, whose uid is derived from the e-mail, becomes the current user, and the
     * listeners hear it before the task completes.
     */
    public Task<Void> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String email = credential.idToken;
            currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString(), email);
            for (AuthStateListener listener : new ArrayList<>(listeners)) listener.onAuthStateChanged(this);
            source.setResult(null);
        });
        return source.getTask();
    }
}
