/*
 * After a one-second delay in the view model's coroutine scope, startHttp calls send and then sets
 * the test LiveData to "12".
 */
package ru.jalnezo.simedpatientcommon.confirmationPhone.sign

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SignDocumentViewModel(application: Application) : AndroidViewModel(application) {
    val test = MutableLiveData<String>()

    fun startHttp() {
        viewModelScope.launch {
            delay(1000)
            send()
            // Assigning value directly works here because viewModelScope runs on the main
            // dispatcher.
            test.value = "12"
        }
    }

    suspend fun send() {
    }



}
