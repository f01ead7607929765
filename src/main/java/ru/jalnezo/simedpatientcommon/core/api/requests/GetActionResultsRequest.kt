/*
 * Batch body for getActionResults; ActionsService de-duplicates the GUID list before sending it.
 */
package ru.jalnezo.simedpatientcommon.core.api.requests

data class GetActionResultsRequest(
    val medorgId: Int,
    val actionGUIDs: List<String>
)
