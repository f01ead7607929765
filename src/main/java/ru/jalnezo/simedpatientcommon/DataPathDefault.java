/*
 * Reads server and clinic settings from string resources, converting the numeric ones to int. The
 * clinic and branch ids are trimmed before parsing, so " 12 " gives 12; non-numeric text makes
 * them throw NumberFormatException.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;

public class DataPathDefault {

    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    public static int clinicIdLoadFromXml(Context context) {
        return Integer.parseInt(context.getString(R.string.clinic_id).trim());
    }

    public static int branchIdLoadFromXml(Context context) {
        return Integer.parseInt(context.getString(R.string.branch_id).trim());
    }

    public static int getIsDebug(Context context) {
        try {
            // Unlike the ids, a non-numeric debug flag does not throw: it falls back to 0, which
            // callers treat as debug off.
            return Integer.parseInt(context.getString(R.string.debug_mode).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
