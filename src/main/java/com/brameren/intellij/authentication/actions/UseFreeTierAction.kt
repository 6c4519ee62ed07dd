/*
 * Popup action that first shows a "Using free tier" notification and then asks BinaryLifecycle to
 * switch to the free version for the event's project.
 */
package com.brameren.intellij.authentication.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PopupAction
import com.brameren.intellij.DocUtils
import com.brameren.intellij.binary.BinaryLifecycle

class UseFreeTierAction : AnAction(), PopupAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        DocUtils.showNotification("Using free tier")
        // e.project is nullable, for example when the action fires outside a project window, and
        // is passed on unchanged.
        BinaryLifecycle.useFreeVersion(e.project)
    }

    override fun update(e: AnActionEvent) {
        e.presentation.text = "Use Free Tier"
        super.update(e)
    }
}
