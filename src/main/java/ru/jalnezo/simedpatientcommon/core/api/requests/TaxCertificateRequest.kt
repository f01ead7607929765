/*
 * Body for requestTaxCertificate: the patient barcode plus the certificate year.
 */
package ru.jalnezo.simedpatientcommon.core.api.requests

data class TaxCertificateRequest(
    val medorgId: Int,
    val barcode: String,
    val year: Int
)
