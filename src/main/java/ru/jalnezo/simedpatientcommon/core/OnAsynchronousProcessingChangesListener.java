package ru.jalnezo.simedpatientcommon.core;

/**
 * Этапы фоновой операции: onPreExecute в вызывающем потоке, doInBackground в рабочем,
 * затем onPostExecute, onError или onCancelled.
 */
public interface OnAsynchronousProcessingChangesListener<T> {
    default void onPreExecute() {
    }

    default void doInBackground() {
    }

    default void onCancelled() {
    }

    void onPostExecute(T result);

    void onError(Exception ex);
}
