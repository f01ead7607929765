/*
 * Posts a person-contract request to the server and passes the parsed reply to the caller's
 * listener.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.http

import android.content.Context
import ru.jalnezo.simedpatientcommon.DataPathDefault
import ru.jalnezo.simedpatientcommon.R
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.signHttp.model.PersonContractRequest
import ru.jalnezo.simedpatientcommon.core.OnAsynchronousProcessingChangesListener
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper
import ru.jalnezo.simedpatientcommon.profile.logic.data.ContractRequestResponse

class GetPersonContractHTTP {

    fun get(context : Context, model: PersonContractRequest, listener: OnAsynchronousProcessingChangesListener<ContractRequestResponse>){
        // The server base and the path from the person_cotract string resource are joined by plain
        // concatenation, so any slash between them must come from one of the two parts.
        val getPersonContractUrl = DataPathDefault.getServerUrl(context) + context.resources.getString(R.string.person_cotract)
        // get itself returns nothing; the reply, parsed as ContractRequestResponse, reaches the
        // caller only through the listener.
        HttpAsyncHelper<PersonContractRequest, ContractRequestResponse>(getPersonContractUrl,listener).post(model,ContractRequestResponse::class.java)
    }
}
