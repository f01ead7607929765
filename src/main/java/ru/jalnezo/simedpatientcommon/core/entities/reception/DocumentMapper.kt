/*
 * Converts an EDocumentItem into a ReceptionDocumentEntity.
 */
package ru.jalnezo.simedpatientcommon.core.entities.reception

import ru.jalnezo.simedpatientcommon.profile.logic.data.EDocumentItem

class DocumentMapper {
    fun map(eDocumentItem: EDocumentItem): ReceptionDocumentEntity {
        // Carries groupGuid, guid, fileName and hash over by position; name and data are dropped,
        // and two slots get empty strings.
        return ReceptionDocumentEntity(eDocumentItem.groupGuid, eDocumentItem.guid, "", eDocumentItem.fileName, eDocumentItem.hash, "")
    }
}
