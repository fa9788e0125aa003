// Stand-in for Firebase Cloud Messaging's client (FirebaseMessaging). There is no messaging
// backend here: the token is the one this installation made for itself or last got with NEW_TOKEN,
// kept in the app's data, and a topic with a valid name is subscribed or unsubscribed at once; an
// invalid name fails as Firebase checks it.
package com.google.firebase.messaging;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences store = store(AppGlobals.getInitialApplication());
        if (!store.contains("token")) {
            store.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return Tasks.forResult(store.getString("token", null));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topicOperation(topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topicOperation(topic);
    }

    private Task<Void> topicOperation(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return Tasks.forResult(null);
    }
}
