/*
 * Immutable document record tied to a group GUID, with title, file name, hash and path.
 */
package ru.jalnezo.simedpatientcommon.core.entities.reception

data class ReceptionDocumentEntity(
    val groupGuid: String,
    val guid: String,
    val title: String,
    val fileName: String,
    val hash: String,
    val path: String
)
