/*
 * Keeps the screen state for a patient's identity document form and moves it between Empty,
 * Loading, Loaded, NotLoaded and Error. setUser reads the stored document from DocumentRepository
 * and picks a state from its loading and error fields, the repository's current error and the
 * number of queued actions in the local actions database. sendDocument checks the form fields,
 * builds a request from the local user, clinic id and barcode, shows Loading and hands the request
 * to the repository. A coroutine started at construction collects repository errors for the view
 * model's lifetime and posts Error with the document of the user last passed to setUser.
 */
package ru.jalnezo.simedpatientcommon.profile.ui

import android.app.Application
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.core.actions.models.CreateActionResponse
import ru.jalnezo.simedpatientcommon.core.businessLogic.UserDataManager
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper
import ru.jalnezo.simedpatientcommon.core.database.DBHelper
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocument
import ru.jalnezo.simedpatientcommon.profile.dto.IdentityDocumentType
import ru.jalnezo.simedpatientcommon.profile.dto.SendIdentityDataRequest
import ru.jalnezo.simedpatientcommon.profile.logic.data.DocumentRepository

class ProfileDocumentViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Starts as Empty, so observers get a state before setUser runs.
     */
    private val _state = MutableLiveData<State>(State.Empty)
    private val repository = DocumentRepository

    /**
     * -1 means no user has been set yet, and the error collector then reports Error with a null
     * document.
     */
    private var userId = -1

    private val TAG = "ProfileDocumentVM"

    init {
        // Runs on the IO dispatcher, so it must use postValue; setUser and sendDocument set value
        // directly and so must be called on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            repository.error.collect() {
                // A null emission is only logged and leaves the current state unchanged.
                if (it != null) {
                    val document = if (userId != -1) {
                        repository.getDocument(userId, getApplication())
                    } else {
                        null
                    }
                    val message: String = getStringError(it)
                    _state.postValue(State.Error(message, document))
                } else {
                    Log.d(TAG, "error null")
                }
            }
        }
    }

    fun getState(): LiveData<State> {
        return _state
    }

    /**
     * The branches are checked in order. An error stored on a finished document wins over the
     * repository error, and the repository error wins over the empty, loading and not-loaded
     * cases.
     */
    fun setUser(userId: Int) {
        this.userId = userId
        val document = repository.getDocument(userId, getApplication())
        // если ошибка есть и она не пустая
        if (document != null && !document.loading && document.error != "") {
            _state.value = State.Error(document.error, document)

            //ошибка произошла в результате отправки, а не при проверки
        }
        else if (repository.error.value != null) {
            // Reached when the document is missing, still loading or carries no error. The message
            // is parsed the same way as in the init collector.
            val errorResponse = repository.error.value
            val message: String = getStringError(errorResponse!!)
            _state.value = State.Error(message, document)
        }
        //значение не получили или нет данных
        else if (document == null)
            _state.value = State.Empty

        else if (document.loading)
            _state.value = State.Loaded(document)

        //анкета не отправлена или еще не проверена
        //проверка, появится ли статус после отправки действий
        else if (!document.loading) {
            val context = getApplication<Application>()
            val db = DBHelper(context)
            val actionDb = ActionsDBHelper(db)
            // With no queued actions the form counts as NotLoaded. Any queued action, for example
            // two, gives Loading, since a status may still arrive once they are sent.
            val size = actionDb.readAllActions().size
            if (size == 0)
                _state.value = State.NotLoaded(document)
            else
                _state.value = State.Loading(document)

        }
    }

    /**
     * Pulls the text between "Message":" and the next quote out of the raw response. For
     * {"Message":"Bad"} the start is 12, the quote search begins at 13 and the end is 15, giving
     * "Bad". An embedded quote ends the text early. A reply without "Message":" (an empty or
     * plain-text body) gives the request's own error text.
     */
    private fun getStringError(errorResponse: ResponseModel<CreateActionResponse>) : String {
        val message = "\"Message\":\""
        val firstCharacter = "\""
        if (!errorResponse.dataString.contains(message)) return errorResponse.exception?.message ?: ""

        val indexFirstCharacter =
            errorResponse.dataString.indexOf(message) + message.length
        val errorString =
            errorResponse.dataString.substring(indexFirstCharacter + 1)
        val indexLastCharacter =
            errorString.indexOf(firstCharacter) + indexFirstCharacter + 1
        return errorResponse.dataString.substring(indexFirstCharacter, indexLastCharacter)
    }

    /**
     * Error carries a document that is null when no user is set or nothing is stored for that
     * user.
     */
    sealed class State {
        object Empty : State()
        data class Loading(val document: IdentityDocument) : State()
        data class Loaded(val document: IdentityDocument) : State()
        data class NotLoaded(val document: IdentityDocument) : State()
        data class Error(val error: String, val document: IdentityDocument?) : State()
    }

    /**
     * Stops at the first failed check and shows its toast. The serial is required only for
     * PassportRF. SNILS may be left empty, but otherwise it must be exactly 14 characters long.
     * For "05.03.2020" the split gives three parts and a four-character year, then day 5, month 3
     * and year 2020 all pass. A non-numeric part becomes 0 and fails its range check.
     */
    private fun validation(document: IdentityDocument): Boolean {
        if (document.docType == IdentityDocumentType.PassportRF.num) {
            if (document.serial.isEmpty()) {
                sendToast("Некорректно указана серия")
                return false
            }
        }
        if (document.number.isEmpty()) {
            sendToast("Некорректно указан номер")
            return false
        }
        if (document.snils.isNotEmpty() && document.snils.length != 14) {
            sendToast("Некорректно указан снилс")
            return false
        }

        val date = document.date.split(".")
        if (date.size != 3 || date[2].length != 4) {
            sendToast("Дата выдачи должна быть в формате дд.мм.гггг")
            return false
        }

        val day = date[0].toIntOrNull() ?: 0
        if (day <= 0 || day > 31) {
            sendToast("Некорректно введён день")
            return false
        }

        val month = date[1].toIntOrNull() ?: 0
        if (month <= 0 || month > 12) {
            sendToast("Некорректно введен месяц")
            return false
        }

        val year = date[2].toIntOrNull() ?: 0
        if (year <= 1701 || year > 4000) {
            sendToast("Некорректно введён год")
            return false
        }

        return true
    }

    private fun sendToast(text:String){
        Toast.makeText(getApplication(), text, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Invalid input only shows a toast and leaves the state as it was.
     */
    fun sendDocument(identityDocument: IdentityDocument) {

        if(!validation(identityDocument))
            return

        val context = this.getApplication<Application>().applicationContext

        val userDataManager = UserDataManager.getInstance(context)
        // The local user found by the document's patientId supplies the phone number and the
        // patient id used for the barcode.
        val currentUser = userDataManager.LoadFromDB().getLocalUser(identityDocument.patientId)
        val medorgId = DataPathDefault.clinicIdLoadFromXml(context)
        val barcode =
            userDataManager.getBarcodeObserver(medorgId, currentUser.PatientId)


        val request = SendIdentityDataRequest(
            medorgId,
            barcode,
            currentUser.Phone,
            identityDocument.snils,
            null,
            identityDocument
        )

        // Loading is set before sending so the screen shows progress. A failure comes back later
        // as Error through the collector started in init.
        _state.value = State.Loading(request.identityDocument)
        repository.send(request, getApplication())
    }
}
