/*
 * Keeps one token string in a private SharedPreferences file through static methods. save writes
 * asynchronously with apply. load returns null when nothing is stored. remove clears the whole
 * file, not just the token key.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenModel {
    private static final String PREFERENCES = "TokenModel";
    private static final String KEY = "token";

    public static void save(Context context, String token) {
        preferences(context).edit().putString(KEY, token).apply();
    }

    public static String load(Context context) {
        return preferences(context).getString(KEY, null);
    }

    public static void remove(Context context) {
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
