/*
 * Exposes one method taking a SendIdentityDataRequest; its body is empty.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.http

import ru.jalnezo.simedpatientcommon.profile.dto.SendIdentityDataRequest

class SendDocument {

    fun sendDocument( sendIdentityDataRequest: SendIdentityDataRequest)
    {
    }
}
