/*
 * Popup menu action labelled Logout that hands the whole logout to BinaryLifecycle.logout; update
 * runs on the background thread, which suffices because it only sets fixed text.
 */
package com.brameren.intellij.authentication.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PopupAction
import com.brameren.intellij.binary.BinaryLifecycle

class LogoutAction : AnAction(), PopupAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        BinaryLifecycle.logout()
    }

    override fun update(e: AnActionEvent) {
        e.presentation.text = "Logout"
        super.update(e)
    }
}
