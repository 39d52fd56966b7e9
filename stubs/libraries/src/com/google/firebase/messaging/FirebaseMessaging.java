// Stand-in for com.google.firebase:firebase-messaging, written for this project: the real one
// needs Google's push service and Play services on a device. It does only what the app's code
// calls, and talks to no server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Topic subscription that always succeeds at once; no push message ever arrives. */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Returns a Task already completed successfully (from the served play-services-tasks). */
    public Task<Void> subscribeToTopic(String topic) {
        // Completes at once, unlike the library, whose subscription finishes later.
        return Tasks.forResult(null);
    }
}
