/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid), the push service's sign-up, which can't be had here:
 * called members only. getInstanceId() gives a completed play-services Task (the real library's) whose token is made
 * on this install: random, and the same for as long as the app runs.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        // Needs no FirebaseApp, unlike Firebase, which throws IllegalStateException when the
        // default app isn't initialized.
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
