/*
 * Popup menu action labelled Upgrade to Pro whose click calls BinaryLifecycle.logout, the same
 * call LogoutAction makes; this class changes no tier or setting itself.
 */
package com.brameren.intellij.authentication.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PopupAction
import com.brameren.intellij.binary.BinaryLifecycle

class UpgradeTierAction : AnAction(), PopupAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        BinaryLifecycle.logout()
    }

    override fun update(e: AnActionEvent) {
        e.presentation.text = "Upgrade to Pro"
        super.update(e)
    }
}
