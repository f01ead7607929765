/*
 * Stops a service given by its class; a null context does nothing.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;
import android.content.Intent;

public class ServiceHelper {

    public static void StopService(Context context, Class<?> cls) {
        if (context != null) {
            context.stopService(new Intent(context, cls));
        }
    }
}
