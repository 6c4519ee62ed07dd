/*
 * Popup action built with the current allowGitignore value: running it stores the opposite, shows
 * a notification naming the new state, and then calls BinaryLifecycle.sendGreeting.
 */
package com.brameren.intellij.authentication.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PopupAction
import com.brameren.intellij.DocUtils
import com.brameren.intellij.authentication.BramerenSettingsState
import com.brameren.intellij.binary.BinaryLifecycle

class ToggleGitignoreAction(private val currentValue: Boolean) : AnAction(), PopupAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Inverts the value captured at construction rather than rereading the setting, e.g.
        // currentValue true always stores false, even if the setting changed since the menu was
        // built.
        BramerenSettingsState.getInstance().allowGitignore = !currentValue

        val action = if (currentValue) "Disabled" else "Enabled"
        val message = "$action Brameren in files ignored by .gitignore."
        DocUtils.showNotification(message)
        BinaryLifecycle.sendGreeting()
    }

    override fun update(e: AnActionEvent) {
        // The label names the change a click makes, so true gives "Disable", matching the
        // "Disabled" notification.
        val action = if (currentValue) "Disable" else "Enable"
        e.presentation.text = "$action Brameren in files ignored by .gitignore"
        super.update(e)
    }
}
