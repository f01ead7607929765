/*
 * Drives a scripted chat through LiveData: dialogStep is the current step, messages is the chat
 * history, and isRead tells whether a saved dialog was found. readState restores saved messages
 * and jumps to the final step, or sets isRead to false; startDialog seeds the clinic's text and
 * step 0. Both store the notification that sendUserHttpAnswer and writeState need, and without
 * either call those two do nothing. nextStep saves the history on reaching the last step.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson

import ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models.MessageDialog
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.entities.NotificationAppViewModel
import ru.jalnezo.simedpatientcommon.core.entities.reception.DialogStep
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper
import ru.jalnezo.simedpatientcommon.notifications.data.NotificationDialogRepositoryImpl
import ru.jalnezo.simedpatientcommon.notifications.models.ConfirmRecordRequest
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataResponse
import ru.jalnezo.simedpatientcommon.notifications.models.MessageJSON
import ru.jalnezo.simedpatientcommon.notifications.repository.RemotelyRepository

/**
 * Диалог по напоминанию о записи на приём. Переписка сохраняется на сервере (данные приложения с
 * ключом id уведомления), поэтому пройденный диалог при повторном открытии только показывается.
 */
class NotificationDialogViewModel(application: Application) : AndroidViewModel(application) {

    val dialogStep = MutableLiveData<DialogStep>()
    val isRead = MutableLiveData<Boolean>()
    val messages: MutableLiveData<ArrayList<MessageDialog>> = MutableLiveData(ArrayList())

    /**
     * While null, sendUserHttpAnswer and writeState return without doing anything.
     */
    private var notification: NotificationAppViewModel? = null

    fun readState(model: NotificationAppViewModel) {
        notification = model
        RemotelyRepository(getApplication()).getData(model.clinicId, model.notificationId,
            object : OnAsynchronousProcessingChangesListener<GetFromAppDataResponse> {
                override fun onPostExecute(result: GetFromAppDataResponse?) {
                    // A null result, null data or a read error all lead to isRead being false with
                    // the messages left unchanged.
                    val saved = result?.data?.let { Gson().fromJson(it, MessageJSON::class.java) }
                    if (saved == null) {
                        isRead.value = false
                        return
                    }
                    messages.value = saved.list
                    // A restored dialog jumps to the final step, which has no button texts.
                    dialogStep.value = steps.last()
                    isRead.value = true
                }

                override fun onError(ex: Exception?) {
                    isRead.value = false
                }
            })
    }

    fun startDialog(model: NotificationAppViewModel) {
        notification = model
        // Starting again discards any earlier history.
        messages.value = ArrayList()
        sendClinicMessage(model.message)
        dialogStep.value = steps[0]
    }

    fun sendUserHttpAnswer(comment: String?, state: ConfirmRecordRequest.ConfirmationState) {
        val model = notification ?: return
        // A null or empty comment is not added to the chat but is still passed to the request.
        if (!comment.isNullOrEmpty()) sendUserAnswer(comment)
        val db = ApplicationDataManager.getInstance(getApplication()).getDatabase()
        val user = db.getCurrentUser()
        NotificationDialogRepositoryImpl(getApplication()).sendConfirmRecord(
            ConfirmRecordRequest(model.clinicId, db.getUserBarcode(model.clinicId, user.PatientId) ?: "",
                user.Phone, model.targetGuid, state.id, comment)
        )
    }

    /**
     * Source 1 marks clinic messages and 2 marks user messages.
     */
    fun sendClinicMessage(text: String) = addMessage(1, text)

    fun sendUserAnswer(text: String) = addMessage(2, text)

    private fun addMessage(source: Int, text: String) {
        // A new list each time: ListAdapter ignores a resubmitted instance.
        val list = ArrayList(messages.value ?: ArrayList())
        // The id is the message's 1-based position. For example, with two messages already
        // present, the next one gets id 3.
        list.add(MessageDialog(list.size + 1, source, 1, text,
            DateTimeHelper().setDateTimeNowWithoutTimeZone().toString()))
        messages.value = list
    }

    fun nextStep(step: Int) {
        dialogStep.value = steps[step]
        // Only the step marked lastStep saves the history. An index outside steps throws.
        if (steps[step].lastStep) writeState()
    }

    fun writeState() {
        val model = notification ?: return
        RemotelyRepository(getApplication()).addData(model.clinicId, model.notificationId,
            Gson().toJson(MessageJSON(messages.value ?: ArrayList())))
    }

    companion object {
        /**
         * Step 0 has two label/reply pairs and no input field. Step 1 takes typed input with a
         * "Причина" placeholder. Step 2 has no texts and is the only step with lastStep set.
         */
        private val steps = listOf(
            DialogStep("Не приду", "Напишите, пожалуйста, причину", 1,
                "Приду", "Спасибо, ждём вас на приёме", 2, allowUserInput = false, lastStep = false),
            DialogStep("Отправить", "Спасибо, запись отменена", 2,
                "Без комментариев", "Запись отменена", 2, allowUserInput = true, lastStep = false,
                userInputFieldPlaceholder = "Причина"),
            DialogStep(null, null, 2, null, null, 2, allowUserInput = false, lastStep = true)
        )
    }
}
