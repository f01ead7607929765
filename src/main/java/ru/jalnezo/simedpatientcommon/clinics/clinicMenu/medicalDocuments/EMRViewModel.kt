/*
 * Empty view model with no state or behaviour of its own.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.medicalDocuments

import androidx.lifecycle.ViewModel

class EMRViewModel : ViewModel()
