/*
 * Card balance for one barcode; expireBonusPoints may be null, not only empty.
 */
package ru.jalnezo.simedpatientcommon.core.api.responses

import ru.jalnezo.simedpatientcommon.core.entities.ExpirePoints

data class GetClientCardInfoResponse(
    val barcode: String,
    val points: Int,
    val discount: Int,
    val expireBonusPoints: List<ExpirePoints>?
)
