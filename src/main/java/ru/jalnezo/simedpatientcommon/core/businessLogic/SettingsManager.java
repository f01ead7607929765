/*
 * Reads a per-clinic integer setting from the SETTINGS table. It returns the default when the
 * context is null, when the key is absent, or when the value is not an integer.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.database.DBHelper;

public class SettingsManager {

    public enum SettingType {
        PhoneValidationMode,
        MaxAgeForLegalPersonNeeded
    }

    public static int getIntOption(Context context, int clinicId, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        String value;
        try (DBHelper db = new DBHelper(context)) {
            value = db.getSetting(clinicId, key);
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed first: " 5 " gives 5, while "5.0" or "abc" give the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
