/*
 * Holds the body of a record-confirmation request; confirmationState is a plain Int.
 */
package ru.jalnezo.simedpatientcommon.notifications.models

data class ConfirmRecordRequest
    (val medorgId: Int,
     val barcode: String,
     val phone: String,
     val recordGUID: String,
     val confirmationState: Int,
     val comment: String? = "")
{
   // Maps each state to its numeric id, e.g. Agree.id is 11, for use as confirmationState.
   enum class ConfirmationState(val id: Int) {
       None(0),
       Agree(11),
       Disagree(12),
       NoAnswer(13),
       NeedOperatorHelp(14),
    }
}
