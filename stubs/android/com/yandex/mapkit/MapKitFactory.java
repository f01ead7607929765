/*
 * Stand-in for Yandex MapKit (com.yandex.android:maps.mobile), which no registry here serves: only the
 * members the app calls. It keeps the API key; initialize fails without one, as the library does.
 */
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static String apiKey;

    private MapKitFactory() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
        if (apiKey == null || apiKey.isEmpty())
            throw new IllegalStateException("MapKit API key is not set");
    }
}
