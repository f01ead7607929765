/*
 * Secondary action type, likewise stored by name and restored with valueOf.
 */
package ru.jalnezo.simedpatientcommon.core.actions.models

enum class PatientSimpleActionType {
    custom_action
}
