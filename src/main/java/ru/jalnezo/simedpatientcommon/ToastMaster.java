/*
 * Shows long toasts, optionally only in debug builds of the resources. Debug checks the debug_mode
 * flag and passes the message to Message. Message then shows it on the main thread whichever
 * thread calls it.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastMaster {

    public static void Debug(Context context, String message) {
        // Any non-zero debug_mode value counts as debug on; 0 or unparsable text suppresses the
        // toast.
        if (DataPathDefault.getIsDebug(context) != 0) {
            Message(context, String.valueOf(message));
        }
    }

    public static void Message(Context context, String message) {
        // The application context is preferred so that a toast posted for later does not depend on
        // the calling activity or service.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> Toast.makeText(app, message, Toast.LENGTH_LONG).show();
        // Toasts have to be created on the main thread; from any other thread the same Runnable is
        // posted to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
