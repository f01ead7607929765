/*
 * Reads a per-clinic boolean setting, keyed by the name of the SettingType constant.
 */
package ru.jalnezo.simedpatientcommon.core.businessLogic;

import android.content.Context;

import ru.jalnezo.simedpatientcommon.core.constants.SettingType;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;

public class SettingsManagerV2 {

    public static boolean getBooleanOption(Context context, int clinicId, SettingType key, boolean defaultValue) {
        String value;
        try (DBHelper db = new DBHelper(context)) {
            value = db.getSetting(clinicId, key.name());
        }
        if (value == null) {
            return defaultValue;
        }
        // Only "true" in any letter case or "1" count as true, so "yes" or "0" give false; a
        // missing row gives the default.
        return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
    }
}
