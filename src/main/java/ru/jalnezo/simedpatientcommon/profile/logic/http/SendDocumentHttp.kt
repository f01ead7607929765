/*
 * Holds one method that accepts identity data to send and returns nothing.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.http

import ru.jalnezo.simedpatientcommon.profile.dto.SendIdentityDataRequest

class SendDocumentHttp {

    fun sendDocument(sendIdentityDataRequest: SendIdentityDataRequest){
    }

}
