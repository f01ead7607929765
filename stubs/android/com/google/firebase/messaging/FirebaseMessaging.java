/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): its backend cannot be
 * reached here. A small local token source: like FCM, it gives this app installation one registration
 * token that stays the same until the app's data is wiped; the token is random and kept in the app's
 * preferences. Only what the app calls; getToken returns the token at once instead of a Task.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
