/*
 * An empty ViewModel with no state or methods of its own.
 */
package ru.jalnezo.simedpatientcommon.notifications.ui

import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel()
