/*
 * Holds process-wide authentication and status state in a singleton: the activation link, the
 * service tier, the disable flag and reason, and the current background task that the widget
 * renders. showActivationMessage posts a notification offering activation or the free tier,
 * throttled to one per ten seconds. activationSuccessful clears the link and announces success
 * only once per process. onTaskUpdate sets or clears the current task.
 */
package com.brameren.intellij.authentication

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.ProjectManager
import com.brameren.intellij.DocUtils
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.binary.BinaryMessage
import com.brameren.intellij.binary.TaskUpdateStatus
import com.brameren.intellij.notifications.BramerenNotification

object StatusManager {
    var activateUrl: String? = null
    var serviceTier: String? = null
    private var lastActivateMessageTime: Long = 0
    private var hasShownActivationSuccess = false
    private const val MIN_ACTIVATION_INTERVAL = 10000 // Minimum milliseconds between activation messages

    var isDisabled = false
    var disableReason: String? = null

    var task: TaskInfo? = null

    fun showActivationMessage() {
        // Without an activation link there is nothing to offer, and the throttle timestamp stays
        // unchanged.
        val url = activateUrl ?: return

        val requestStartTime = System.currentTimeMillis()
        // A call at 15,000 ms after one shown at 8,000 ms is skipped (7,000 < 10,000). The
        // timestamp moves only when a message is shown.
        if (requestStartTime - lastActivateMessageTime < MIN_ACTIVATION_INTERVAL) {
            return // Skip if too soon after last message
        }
        lastActivateMessageTime = requestStartTime

        val notification = BramerenNotification(
            "Activation",
            "Thank you for installing Brameren!",
            "Click 'Activate' to set up a Brameren Pro subscription, or click 'Use free version' to use the Free Tier!",
            NotificationType.INFORMATION
        )
        notification.addAction(object : NotificationAction("Activate") {
            override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                // Uses the link captured when the notification was built, so it still opens even
                // after activateUrl is cleared.
                BrowserUtil.browse(url)
            }
        })
        notification.addAction(object : NotificationAction("Use free version") {
            override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                BinaryLifecycle.useFreeVersion(e.project)
                DocUtils.showNotification("Free Tier enabled.")
            }
        })
        val project = ProjectManager.getInstance().defaultProject
        notification.notify(project)
    }

    fun activationSuccessful() {
        activateUrl = null
        if(!hasShownActivationSuccess) {
            hasShownActivationSuccess = true
            val notification = BramerenNotification(
                "Activation",
                "Activation Success",
                "Brameren was activated successfully.",
                NotificationType.INFORMATION
            )
            val project = ProjectManager.getInstance().defaultProject
            notification.notify(project)
        }
    }

    fun isFreeTier(): Boolean {
        // Any tier containing "Free" counts as free, and a null tier does not.
        return this.serviceTier?.contains("Free") ?: false
    }

    fun onTaskUpdate(taskUpdate: BinaryMessage.BinaryTaskUpdateMessage) {
        // A completed task is cleared, so the widget falls back to its idle text.
        this.task = when (taskUpdate.status) {
            TaskUpdateStatus.IN_PROGRESS -> TaskInfo(taskUpdate.task, taskUpdate.percentComplete)
            TaskUpdateStatus.COMPLETE -> null
        }
    }
}
