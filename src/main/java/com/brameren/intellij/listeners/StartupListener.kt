/*
 * Runs when a project opens: it shows the chat for that project, warns if a competing completion
 * plugin is installed and enabled, then sends a greeting through the binary lifecycle. Detection
 * maps each enum entry to a plugin ID and asks the plugin manager for it, in enum order. The
 * warning is shown only while a persisted setting allows it, and its action turns that setting
 * off.
 */
package com.brameren.intellij.listeners

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.startup.StartupActivity
import com.brameren.intellij.authentication.BramerenSettingsState
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.notifications.BramerenNotification

class StartupListener : StartupActivity {
    override fun runActivity(project: Project) {
        BramerenSettingsState.getInstance().showChat(project)
        showNotificationIfOtherPluginsAreActive()
        BinaryLifecycle.sendGreeting()
    }

    /**
     * The when is exhaustive over the enum, so a new entry will not compile until it gets an ID
     * here.
     */
    private fun otherCompletionToId(otherCompletion: OtherCompletionPlugin): String {
        return when (otherCompletion) {
            OtherCompletionPlugin.TABNINE ->
                "com.tabnine.TabNine"
            OtherCompletionPlugin.COPILOT ->
                "com.github.copilot"
            OtherCompletionPlugin.CODEIUM ->
                "com.codeium.intellij"
        }
    }

    /**
     * Returns the first enabled match in declaration order, so when several are active only one is
     * named. Returns null when none is installed or all are disabled.
     */
    private fun checkOtherCompletions(): OtherCompletionPlugin? {
        for (extension in OtherCompletionPlugin.entries) {
            val extensionInstance = PluginManagerCore.getPlugin(
                PluginId.getId(
                    otherCompletionToId(
                        extension
                    )
                )
            )

            if (extensionInstance != null && extensionInstance.isEnabled()) {
                return extension
            }
        }

        return null
    }

    private fun showNotificationIfOtherPluginsAreActive() {
        // Any failure while inspecting other plugins is only printed
        try {
            val otherCompletion = checkOtherCompletions()
            val showOtherPluginsWarning = BramerenSettingsState.getInstance().showOtherPluginsWarning

            if (otherCompletion != null && showOtherPluginsWarning) {
                // The notification is shown on the default project, not on the project passed to
                // runActivity.
                val project = ProjectManager.getInstance().getDefaultProject()
                BramerenNotification(
                    "Brameren Warning",
                    "Brameren",
                    "$otherCompletion is active. Please disable it to avoid conflicts with Brameren.",
                    NotificationType.INFORMATION
                )
                    .apply {
                        // Clicking this only clears the persisted flag, so later startups skip the
                        // warning.
                        this.addAction(object : NotificationAction("Don't show again") {
                            override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                                BramerenSettingsState.getInstance().showOtherPluginsWarning = false
                            }
                        })
                    }.notify(project)
            }
        } catch (e: Throwable) {
            println("Error checking other plugins: ${e.message}")
        }
    }
}
