/*
 * Runs one HttpHelper POST on a new thread for each post call and delivers the result through a
 * Handler. setContext only chooses the looper that receives callbacks, and without it the process
 * main looper is used.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener;

/**
 * POST-запрос в фоновом потоке. onPreExecute вызывается в вызывающем потоке, doInBackground в
 * рабочем, onPostExecute или onError в главном.
 */
public class HttpAsyncHelper<TReq, TResp> {
    private final String url;
    private final OnAsynchronousProcessingChangesListener<TResp> listener;
    private Context context;

    public HttpAsyncHelper(String url, OnAsynchronousProcessingChangesListener<TResp> listener) {
        this.url = url;
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void post(TReq model, Class<TResp> cls) {
        if (listener != null) listener.onPreExecute();
        // Both branches lead to the main looper; the context has no other use here.
        Looper mainLooper = context != null ? context.getMainLooper() : Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        new Thread(() -> {
            if (listener != null) listener.doInBackground();
            ResponseModel<TResp> response = new HttpHelper<TResp>().SendPost(url, model, cls);
            // Without a listener the request still runs, but its result is dropped.
            if (listener == null) return;
            handler.post(() -> {
                // Each request ends in exactly one of onError or onPostExecute, chosen by whether
                // exception is set.
                if (response.exception != null) listener.onError(response.exception);
                else listener.onPostExecute(response.data);
            });
        }, "HttpAsyncHelper").start();
    }
}
