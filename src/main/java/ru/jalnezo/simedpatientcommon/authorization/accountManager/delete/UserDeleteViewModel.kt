/*
 * Deletes the user's account in two server steps. startDeleteUserHttpRequest asks for a
 * confirmation code and starts a 60-second countdown, during which another request is refused.
 * startConfirmDeleteUser sends the entered code and sets state to SUCCESS, or to FAILURE_CLEAR
 * plus an error. Both requests carry the clinic id, stored phone, stored token and debug flag from
 * request. errorConf passes errors on to the UI.
 */
package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.DeleteUserRequest

class UserDeleteViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Any non-zero debug_mode counts as debug; the value is sent with every request.
     */
    val isDebug = MutableLiveData(DataPathDefault.getIsDebug(application) != 0)
    val code = MutableLiveData<String?>()
    val state = MutableLiveData<State>()
    private val exception = MutableLiveData<Exception?>()

    /** Выдаёт только ошибки: setException(null) сбрасывает ошибку, ничего не выдавая. */
    val errorConf: LiveData<Exception> = MediatorLiveData<Exception>().apply {
        addSource(exception) { if (it != null) value = it }
    }
    /**
     * Countdown value, filled only by runTimer.
     */
    private val second = MutableLiveData<Int>()
    private val isRunTimer = MutableLiveData(false)

    enum class State {
        SUCCESS,

        /** Код неверен: поле ввода надо очистить. */
        FAILURE_CLEAR,

        /** Поле очищено после неверного кода. */
        ERROR
    }

    /** Секунды до запроса следующего кода. */
    fun getSecond(): LiveData<Int> = second

    fun getIsRunTimer(): LiveData<Boolean> = isRunTimer

    fun startDeleteUserHttpRequest() {
        // A request while the countdown runs is ignored, so codes can be asked for at most once
        // per countdown.
        if (isRunTimer.value == true) return
        viewModelScope.launch {
            try {
                // The code field of the response is published to observers of code.
                code.value = ApiClient.getService(getApplication()).deleteUserRequest(request(null)).code
                // The countdown starts only after a successful request; a failed one leaves the
                // next request allowed at once.
                runTimer()
            } catch (ex: Exception) {
                setException(ex)
            }
        }
    }

    fun startConfirmDeleteUser(code: String) {
        viewModelScope.launch {
            try {
                ApiClient.getService(getApplication()).confirmDeleteUser(request(code))
                state.value = State.SUCCESS
            } catch (ex: Exception) {
                // State is set before the error, so observers get FAILURE_CLEAR even when the
                // exception equals a previous one.
                state.value = State.FAILURE_CLEAR
                setException(ex)
            }
        }
    }

    fun setErrorState() {
        state.value = State.ERROR
    }

    fun setException(ex: Exception?) {
        exception.value = ex
    }

    /**
     * A missing phone or token becomes an empty string rather than null; code is null for the
     * first step.
     */
    private fun request(code: String?): DeleteUserRequest {
        val app = getApplication<Application>()
        return DeleteUserRequest(
            DataPathDefault.clinicIdLoadFromXml(app),
            AccountAuthenticator(app).getAccountPhone() ?: "",
            AuthPreferences(app).getToken() ?: "",
            isDebug.value == true,
            code
        )
    }

    private suspend fun runTimer() {
        isRunTimer.value = true
        // With TIMER_SECONDS 60 the values 60, 59 … 1 are published one second apart; 0 is never
        // published, isRunTimer turning false marks the end.
        for (left in TIMER_SECONDS downTo 1) {
            second.value = left
            delay(1000)
        }
        // Cleared only when the loop completes; the countdown runs in viewModelScope and stops
        // with the view model.
        isRunTimer.value = false
    }

    companion object {
        private const val TIMER_SECONDS = 60
    }
}
