/*
 * A yes/no dialog fragment that keeps its title and message in the fragment arguments, so both are
 * read again from the Bundle when the dialog is recreated. Create it with newInstance, because
 * onCreateDialog calls requireArguments.
 */
package ru.jalnezo.simedpatientcommon.custom.alertDialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmationDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Held only in this field and not in the arguments, so after the dialog is recreated it is
     * null until set again, and pressing Yes then does nothing.
     */
    private CustomDialogListener listenerOk;

    public static ConfirmationDialog newInstance(String title, String message) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListenerOk(CustomDialogListener listener) {
        listenerOk = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton("Да", (d, which) -> {
                    // The negative button has no listener, so only the positive button reaches the
                    // callback; either button closes the dialog.
                    if (listenerOk != null) listenerOk.onClickOk();
                })
                .setNegativeButton("Нет", null)
                .create();
    }
}
