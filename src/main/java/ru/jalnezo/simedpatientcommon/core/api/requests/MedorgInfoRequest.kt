/*
 * Body for clinic reference calls: medorgId together with a branchId.
 */
package ru.jalnezo.simedpatientcommon.core.api.requests

data class MedorgInfoRequest(
    val medorgId: Int,
    val branchId: Int
)
