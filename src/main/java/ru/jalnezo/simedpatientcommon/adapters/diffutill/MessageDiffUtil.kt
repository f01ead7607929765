/*
 * Tells DiffUtil that two messages are the same row when their messageId matches, and that the row
 * needs no rebind when equals reports them equal. An edited message with the same id is therefore
 * updated in place rather than removed and inserted.
 */
package ru.jalnezo.simedpatientcommon.adapters.diffutill

import androidx.recyclerview.widget.DiffUtil

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

class MessageDiffUtil : DiffUtil.ItemCallback<MessageDialog>() {
    override fun areItemsTheSame(oldItem: MessageDialog, newItem: MessageDialog): Boolean =
        oldItem.messageId == newItem.messageId

    override fun areContentsTheSame(oldItem: MessageDialog, newItem: MessageDialog): Boolean =
        oldItem == newItem
}
