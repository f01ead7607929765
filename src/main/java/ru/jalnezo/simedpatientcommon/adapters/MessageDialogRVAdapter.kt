/*
 * Shows a chat-style list of MessageDialog items in a RecyclerView, choosing a clinic or user
 * layout per message and filling it with either text or an image. ListAdapter keeps the list and
 * uses MessageDiffUtil to compare updates. Each bind fills a MessageDialogHolder and drives its
 * progress bar through the holder's isLoading flag. When an image message has no bitmap yet, a
 * background thread asks listener.imageLoadingTask for a loaded item and passes it back through
 * listener.editItem. Unread messages with source 1 are reported through onMessageRead.
 */
package ru.jalnezo.simedpatientcommon.adapters

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.adapters.diffutill.MessageDiffUtil
import ru.jalnezo.simedpatientcommon.adapters.holder.MessageDialogHolder
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper

class MessageDialogRVAdapter : ListAdapter<MessageDialog, MessageDialogHolder>(MessageDiffUtil()) {
    // view types: 1 - clinic image, 2 - user image, 3 - clinic text, 4 - user text
    override fun getItemViewType(position: Int): Int {
        // contentType 2 picks an image type and source 2 picks a user type. For example,
        // contentType 2 with source 2 gives 2, and contentType 1 with source 1 gives 3.
        var viewType =
            if (getItem(position).contentType == 2) 1 else 3
        if (viewType == 3) {
            if (getItem(position).source == 2) viewType = 4
        } else {
            if (getItem(position).source == 2) viewType = 2
        }
        return viewType
    }

    /**
     * Types 1 and 3 share the clinic layout, and 2 and 4 share the user layout. getItemViewType
     * returns only 1 to 4, so the throwing branch is not reached from it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageDialogHolder {
        return MessageDialogHolder(
            when (viewType) {
                3 -> LayoutInflater.from(parent.context).inflate(
                    R.layout.item_problem_clinic_message,
                    parent,
                    false
                )

                1 -> LayoutInflater.from(parent.context).inflate(
                    R.layout.item_problem_clinic_message,
                    parent,
                    false
                )

                4 -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_problem_user_message, parent, false)

                2 -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_problem_user_message, parent, false)

                else -> throw RuntimeException("Item type $viewType not found")
            }
        )
    }


    override fun onBindViewHolder(holder: MessageDialogHolder, position: Int) {
        holder.mItem = getItem(position)
        // Holders are reused, so loading is set before the content branch and each branch then
        // decides whether the progress bar stays visible.
        holder.isLoading = true
        updateHolderPbLoadingState(holder)
        if (holder.mItem!!.contentType == 2) {
            holder.mContentView.visibility = View.GONE
            holder.mImage.visibility = View.VISIBLE
            // A null result means no bitmap is available yet, which starts the background load
            // below.
            val itemBitmap: Bitmap? = holder.mItem!!.getBitmap(holder.mContentView.context)
            if (itemBitmap == null) {
                holder.isLoading = true
                // The listener is read when the thread runs. If it is null, nothing loads and the
                // placeholder stays up with the progress bar shown.
                Thread {
                    val newlistener = listener
                    if (newlistener != null) {
                        val item: MessageDialog =
                            newlistener.imageLoadingTask(holder.mItem, position)
                        // The holder may have been rebound to another message while loading.
                        // Comparing messageId drops a result that no longer belongs to it.
                        if (holder.mItem != null && holder.mItem!!.messageId == item.messageId) {
                            holder.mItem = item
                            holder.mImage.adjustViewBounds = false
                            holder.isLoading = false
                            // The position captured at bind time is passed on, not the holder's
                            // current position.
                            listener!!.editItem(position, item)
                        }
                    }
                }.start()

                // The placeholder is set right after the thread starts, so the row shows it while
                // the load runs.
                holder.mImage.setImageResource(R.drawable.ic_no_photo)
                holder.mImage.adjustViewBounds = true

            } else {
                holder.mImage.adjustViewBounds = false
                holder.mImage.setImageBitmap(itemBitmap)
                holder.isLoading = false
                updateHolderPbLoadingState(holder = holder)
            }

        } else {
            holder.isLoading = false
            updateHolderPbLoadingState(holder = holder)
            holder.mContentView.visibility = View.VISIBLE
            holder.mImage.visibility = View.GONE
            holder.mContentView.text = holder.mItem!!.message
        }

        val dateTime: DateTimeHelper? =
            MessageDialog.getDateTimeHelper(holder.mItem!!.dateTime)
        //время  дата
        holder.mDateTime.text = "${dateTime!!.time}  ${dateTime.shortDottedDate}"
        // Read messages only get the read icon. Unread ones from source 1 are reported each time
        // the row is bound, so the listener can receive the same message more than once.
        if (holder.mItem!!.readed) {
            holder.mRead.setImageResource(R.drawable.ic_read)
        } else {
            holder.mRead.setImageResource(R.drawable.ic_unread)
            if (holder.mItem!!.source == 1) {
                listener?.onMessageRead(holder.mItem, position)
            }
        }

    }

    private fun updateHolderPbLoadingState(holder: MessageDialogHolder) {
        holder.mPb.visibility = if (holder.isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Set by the owner. While it is null, images are not loaded and reads are not reported.
     */
    var listener: ProblemMessagesRVAdapter.IMessageListener? = null

}
