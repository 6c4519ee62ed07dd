/*
 * Flips the global "*" entry of the persisted enabled map, the same key EnableAction writes when
 * given "*".
 */
package com.brameren.intellij.authentication.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.brameren.intellij.authentication.BramerenSettingsState

class ToggleBrameren : AnAction() {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // A missing key counts as enabled, so the first toggle stores false.
        val isEnabled = BramerenSettingsState.getInstance().enabled["*"] ?: true
        BramerenSettingsState.getInstance().enabled["*"] = !isEnabled
    }
}
