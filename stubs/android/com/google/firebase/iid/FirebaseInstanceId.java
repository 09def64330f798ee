// Stands in for Firebase's FirebaseInstanceId (no Google servers here): the token is made on this
// device, 64 random URL-safe characters, and kept in the app's shared preferences once a
// FirebaseInstanceIdService has been created (in memory until then).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String KEY = "token";
    private SharedPreferences store;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    synchronized void keepIn(Context context) {
        store = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public synchronized String getToken() {
        if (store != null && store.contains(KEY)) {
            token = store.getString(KEY, null);
        }
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        if (store != null) {
            store.edit().putString(KEY, token).apply();
        }
        return token;
    }
}
