/*
 * Immutable pair of a medorgId and one DocumentData, with generated equality.
 */
package ru.jalnezo.simedpatientcommon.profile.logic.data

import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.orderPayment.models.DocumentData

data class ContractRequestResponse(val medorgId: Int, val document: DocumentData)
