/*
 * Sends a patient's answer about a record to the server as an asynchronous POST. The public
 * override passes the stored context and the instance's listener to a private overload. That
 * overload builds the endpoint URL and hands the request to HttpAsyncHelper.
 */
package ru.jalnezo.simedpatientcommon.notifications.data

import android.content.Context

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.receptionRecords.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper
import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest
import ru.jalnezo.simedpatientcommon.notifications.repository.NotificationDialogRepository

class NotificationDialogRepositoryImpl(
    val context: Context
) : NotificationDialogRepository {
    /**
     * Created once per repository, so every confirmation sent through this instance reports to the
     * same listener.
     */
    val listener: OnAsynchronousProcessingChangesListener<CreateActionResponse> = NotificationDialogListener()
    override fun sendConfirmRecord(model: ConfirmRecordRequest) {
        sendConfirmRecord(context, model, listener)
    }

    private fun sendConfirmRecord(
        context: Context,
        requestModel: ConfirmRecordRequest,
        listener: OnAsynchronousProcessingChangesListener<CreateActionResponse>?
    ) {
        // Plain concatenation: the path from resources is appended to the base URL with no
        // separator added.
        val url =
            DataPathDefault.getServerUrl(context) + context.resources.getString(R.string.confirm_record)
        val httpAsyncHelper = HttpAsyncHelper<ConfirmRecordRequest, CreateActionResponse>(url, listener)
        // The context is set on the helper before post is called.
        httpAsyncHelper.setContext(context)
        httpAsyncHelper.post(requestModel, CreateActionResponse::class.java)
    }
}
