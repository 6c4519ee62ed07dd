/*
 * Thin Notification subclass that passes its group ID, title, content and type straight to the
 * platform notification constructor.
 */
package com.brameren.intellij.notifications

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

class BramerenNotification(
    private val groupID: String,
    private val title: String,
    private val content: String,
    private val type: NotificationType
) :
    Notification(groupID, title, content, type) {}
