/*
 * Action types, stored by name in ACTIONS and read back with valueOf.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models

enum class PatientActionType {
    get_identity_data_request,
    sign_dogovor_request
}
