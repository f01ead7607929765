package ru.jalnezo.simedpatientcommon.core;

/**
 * Этапы фоновой операции: onPreExecute в вызывающем потоке, doInBackground в рабочем,
 * затем onPostExecute, onError или onCancelled.
 */
public interface OnAsynchronousProcessingChangesListener<T> {
    void onPreExecute();

    void doInBackground();

    void onCancelled();

    void onPostExecute(T result);

    void onError(Exception ex);
}
