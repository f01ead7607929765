/*
 * Contract for sending a record-confirmation request; the caller gets no result back.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository

import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest

interface NotificationDialogRepository {
    fun sendConfirmRecord(model: ConfirmRecordRequest)
}
