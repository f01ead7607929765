/*
 * Parses JSON into an instance of the given class with Gson. Null, empty or malformed input gives
 * null instead of an exception.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonHelper<T> {

    @SuppressWarnings("unchecked")
    public T ImportFromJSON(String json, Class<?> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // The cast to T is unchecked, so the caller must pass a cls that matches T.
            return (T) new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
