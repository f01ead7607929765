package ru.jalnezo.simedpatientcommon.core.actions.models

/**
 * data - содержимое документа в Base64.
 */
class GetTransferDataResponse(val data: String?)
