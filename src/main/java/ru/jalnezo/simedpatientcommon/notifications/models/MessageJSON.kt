/*
 * Wraps a list of MessageDialog items as one object under the field list.
 */
package ru.jalnezo.simedpatientcommon.notifications.models

import java.util.ArrayList

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

data class MessageJSON (
    val  list : ArrayList<MessageDialog>
)
