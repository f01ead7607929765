/*
 * Holds a user's tax certificate for one year: its amount, processing status, optional error text,
 * payer details and an optional attached document.
 */
package ru.jalnezo.simedpatientcommon.core.entities

import ru.jalnezo.simedpatientcommon.core.constants.ActionStatus
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity

/**
 * Only guid, userId, year, status, payerFIO, payerBirthdate and timestamp are required; id, sum,
 * orderType, error and file fall back to defaults.
 */
data class TaxCertificate(
    val id: Int = 0,
    val guid: String,
    val userId: Int,
    val year: Int,
    val sum: Float = 0f,
    val orderType: TaxationOrderType? = null,
    val status: ActionStatus,
    val error: String? = null,
    val payerFIO: String,
    val payerBirthdate: String,
    val timestamp: Long,
    val file: ReceptionDocumentEntity? = null
) {
    /**
     * Copies every field unchanged except file, which is replaced, so passing null yields a
     * certificate with no attached document.
     */
    fun clone(file: ReceptionDocumentEntity?): TaxCertificate =
        TaxCertificate(id, guid, userId, year, sum, orderType, status, error, payerFIO, payerBirthdate, timestamp, file)
}
