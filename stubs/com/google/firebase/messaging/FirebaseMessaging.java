// Stand-in for Firebase Cloud Messaging (push is not rebuilt): a subscription is only logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
        return new Task<>(null);
    }
}
