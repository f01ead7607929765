package ru.jalnezo.simedpatientcommon.authorization.accountManager.delete

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import clinicstub.ClinicServer
import com.alimuzaffar.lib.pin.PinEntryEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.authorization.PHONE
import ru.jalnezo.simedpatientcommon.authorization.freshState
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AccountAuthenticator
import ru.jalnezo.simedpatientcommon.authorization.accountManager.AuthPreferences
import ru.jalnezo.simedpatientcommon.authorization.accountManager.CommonPhoneGetMessageFragment
import ru.jalnezo.simedpatientcommon.authorization.signInOnServer
import ru.jalnezo.simedpatientcommon.authorization.waitUntil
import ru.jalnezo.simedpatientcommon.core.api.ApiClient
import ru.jalnezo.simedpatientcommon.core.api.requests.DeleteUserRequest

@RunWith(RobolectricTestRunner::class)
class UserDeleteViewModelTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = ClinicServer.start()

    private fun registered() = server.patients().count { it.get("Phone")?.asString == PHONE }

    @Test
    fun deletionWithTheRightCodeRemovesPatientOnServer() {
        server.reset()
        freshState(context)
        val token = signInOnServer(context)
        AccountAuthenticator(context).addAccount(PHONE)
        AuthPreferences(context).setToken(token)
        assertEquals(1, registered())

        // As the profile page does: the sheet asks for the code, the page's model confirms it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[UserDeleteViewModel::class.java]
        val errors = mutableListOf<Exception>()
        model.errorConf.observe(activity) { errors.add(it); model.setException(null) }
        val sheet = CommonPhoneGetMessageFragment.newInstanceDeleteAccount()
        sheet.setPhoneGetMessageListener { model.startConfirmDeleteUser(it) }
        sheet.show(activity.supportFragmentManager, "delete")
        waitUntil { sheet.view != null }
        val sheetModel = ViewModelProvider(sheet)[UserDeleteViewModel::class.java]
        waitUntil { sheetModel.getIsRunTimer().value == true }
        assertEquals(60, sheetModel.getSecond().value)
        val code = runBlocking {
            ApiClient.getService(context).deleteUserRequest(DeleteUserRequest(1, PHONE, token, true)).code!!
        }
        val field: PinEntryEditText = sheet.requireView().findViewById(R.id.andromeda_authorization_et_code)

        field.setText(if (code == "0000") "1111" else "0000")
        waitUntil { model.state.value != null }
        assertEquals(UserDeleteViewModel.State.FAILURE_CLEAR, model.state.value)
        assertEquals(1, errors.size)
        assertEquals(1, registered())

        field.setText("")
        field.setText(code)
        waitUntil { model.state.value == UserDeleteViewModel.State.SUCCESS }
        assertEquals(0, registered())
    }
}
