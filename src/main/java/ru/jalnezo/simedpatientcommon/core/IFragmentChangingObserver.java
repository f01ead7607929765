/*
 * The host implements these callbacks to swap fragments, start activities with string extras, and
 * show dialog fragments on request.
 */
package ru.jalnezo.simedpatientcommon.core;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Map;

public interface IFragmentChangingObserver {
    void ChangeFragment(Fragment fragment, String tag, boolean addToBackStack);

    void StartActivity(Class activityClass, Map<String, String> extras);

    void ShowDialog(DialogFragment dialog, String tag);
}
