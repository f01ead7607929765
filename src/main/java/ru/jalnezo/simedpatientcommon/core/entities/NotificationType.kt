/*
 * Notification kinds, stored by DBHelper under each constant's name.
 */
package ru.jalnezo.simedpatientcommon.core.entities

enum class NotificationType {
    AuthorizationResult,
    ClinicMessage
}
