/*
 * Stores and fetches app data for the current patient at a given clinic on the server. Both
 * methods read the current user and that user's barcode for the clinic from the local database.
 * They then build a request from medorgId, barcode, phone, scaled udp and type, and POST it
 * asynchronously. addData reports to the repository's own add listener, while getData reports to
 * the listener the caller passes.
 */
package ru.jalnezo.simedpatientcommon.notifications.repository

import android.content.Context
import android.util.Log

import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.core.businessLogic.ApplicationDataManager
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper
import ru.jalnezo.simedpatientcommon.notifications.models.AddToAppDataRequest
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataRequest
import ru.jalnezo.simedpatientcommon.notifications.models.GetFromAppDataResponse

class RemotelyRepository(val context: Context)
{
    private val addListener: OnAsynchronousProcessingChangesListener<String> = RemotelyAddListener()
    private val getListener: OnAsynchronousProcessingChangesListener<GetFromAppDataResponse> = RemotelyGetListener()
    /**
     * Fixed at 0 and sent as type in both requests.
     */
    val type: Int = 0

    /**
     * content is sent unchanged as the data field.
     */
    fun addData(clinic_id: Int, udp: Int, content: String) {
        val url = DataPathDefault.getServerUrl(context) + context.resources
            .getString(R.string.add_appdata)

        val db = ApplicationDataManager.getInstance(context).getDatabase()
        var user = db.getCurrentUser()
        // A null barcode makes the !! below throw NullPointerException before any request is sent.
        var patientBarcode = db.getUserBarcode(clinic_id, user.PatientId)

        // udp is multiplied by 101 and sent as text, e.g. 3 becomes "303"; the product is computed
        // in Int.
        var model = AddToAppDataRequest(
            medorgId = clinic_id,
            barcode = patientBarcode!!,
            phone = user.Phone,
            udp = (udp * 101).toString(),
            type = type,
            data = content
        )
        Log.i("RegisterDevice", model.toString())
        // Completion goes to addListener, so callers of addData receive no result.
        val httpHelper = HttpAsyncHelper<AddToAppDataRequest, String>(url, addListener)
        httpHelper.post(model, String::class.java)
    }

    /**
     * Builds the same identity fields as addData, without data, and the caller's listener receives
     * the response.
     */
    fun getData(clinic_id: Int, udp: Int,
                listener: OnAsynchronousProcessingChangesListener<GetFromAppDataResponse>) {

        val url = DataPathDefault.getServerUrl(context) + context.resources
            .getString(R.string.get_appdata)

        var db = ApplicationDataManager.getInstance(context).getDatabase()
        var user = db.getCurrentUser()
        var patientBarcode = db.getUserBarcode(clinic_id, user.PatientId)

        var model = GetFromAppDataRequest(
            medorgId = clinic_id,
            barcode = patientBarcode!!,
            phone = user.Phone,
            udp = (udp * 101).toString(),
            type = type,
        )
        Log.i("RegisterDevice", model.toString())
        var httpHelper = HttpAsyncHelper<GetFromAppDataRequest, GetFromAppDataResponse>(url, listener)
        httpHelper.post(model, GetFromAppDataResponse::class.java)
    }
}
