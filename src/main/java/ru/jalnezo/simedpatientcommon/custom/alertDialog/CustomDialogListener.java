/*
 * Callback that ConfirmationDialog calls when its positive button is pressed.
 */
package ru.jalnezo.simedpatientcommon.custom.alertDialog;

public interface CustomDialogListener {
    void onClickOk();
}
