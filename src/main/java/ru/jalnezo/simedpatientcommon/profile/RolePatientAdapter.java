/*
 * Maps a role number to a label: 2 gives "Ребёнок". null, zero, negative numbers and 4 or more
 * give ROLES[0].
 */
package ru.jalnezo.simedpatientcommon.profile;

import android.content.Context;

public class RolePatientAdapter {
    public static final String[] ROLES = {"Член семьи", "Супруг(а)", "Ребёнок", "Родитель"};

    public RolePatientAdapter(Context context) {
    }

    public String getRole(Integer role) {
        if (role == null || role <= 0 || role >= ROLES.length) return ROLES[0];
        return ROLES[role];
    }
}
