/*
 * Maps identity document types between numeric codes, display texts and list positions.
 */
package ru.jalnezo.simedpatientcommon.profile.dto

enum class IdentityDocumentType(val num: Int, val text: String) {
    PassportRF(14, "Паспорт гражданина РФ"),
    ForeignPassport(9, "Паспорт иностранного гражданина"),
    BirthCertificate(3, "Свидетельство о рождении");

    companion object {
        /**
         * Throws NoSuchElementException if no text matches.
         */
        fun getValue(text: String): IdentityDocumentType = entries.first { it.text == text }

        /**
         * An unknown code gives index 0, PassportRF.
         */
        fun getIndex(docType: Int): Int = entries.indexOfFirst { it.num == docType }.coerceAtLeast(0)

        fun getAllStringValues(): List<String> = entries.map { it.text }
    }
}
