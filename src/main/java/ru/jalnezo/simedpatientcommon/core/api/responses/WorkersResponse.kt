/*
 * Wrapper object holding the worker list, unlike getDoctors, which returns a bare list.
 */
package ru.jalnezo.simedpatientcommon.core.api.responses

import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

data class WorkersResponse(
    val workers: List<WorkerDataModel>
)
