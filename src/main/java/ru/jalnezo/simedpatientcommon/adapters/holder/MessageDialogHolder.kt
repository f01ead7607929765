/*
 * Holds the views of one message row, looked up by id once when the holder is created, so binding
 * only sets them. mItem and isLoading are written by the adapter: the item last bound and whether
 * the progress bar should show.
 */
package ru.jalnezo.simedpatientcommon.adapters.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog

class MessageDialogHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val mDateTime: TextView = mView.findViewById(R.id.tv_datetime)
    val mContentView: TextView = mView.findViewById(R.id.tv_message)
    var mRead: ImageView = mView.findViewById(R.id.iv_read)
    var mImage: ImageView = mView.findViewById(R.id.iv_image)
    var mPb: ProgressBar = mView.findViewById(R.id.pb)
    var mItem: MessageDialog? = null
    var isLoading = false

    /**
     * Appends the message text in quotes, which helps when logging holders.
     */
    override fun toString(): String {
        return super.toString() + " '" + mContentView.text + "'"
    }

}
