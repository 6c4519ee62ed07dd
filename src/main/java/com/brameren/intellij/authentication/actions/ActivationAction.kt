/*
 * Popup menu action that opens the activation URL held by StatusManager in the system browser; its
 * update runs on a background thread and only sets a fixed label.
 */
package com.brameren.intellij.authentication.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PopupAction
import com.brameren.intellij.authentication.StatusManager

class ActivationAction : AnAction(), PopupAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // When activateUrl is null nothing happens, so the item stays clickable but does nothing
        // until a URL is known.
        StatusManager.activateUrl?.let { BrowserUtil.browse(it) }
    }

    override fun update(e: AnActionEvent) {
        e.presentation.text = "Activate Extension"
        super.update(e)
    }
}
