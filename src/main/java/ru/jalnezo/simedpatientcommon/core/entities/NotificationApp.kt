package ru.jalnezo.simedpatientcommon.core.entities

/**
 * Уведомление, сохранённое в БД. targetType - код ApplicationNotificationType.
 */
class NotificationApp(
    var clinicId: Int,
    var notificationId: Int,
    var title: String,
    var message: String,
    var date: String,
    var readDate: String?,
    var isRead: Boolean,
    var isPushed: Boolean,
    var type: NotificationType,
    var memorandum: String,
    var targetType: Int,
    var targetId: Int,
    var targetGuid: String,
    var withDialog: Boolean,
    var messageId: Int,
    var patientId: Int
)
