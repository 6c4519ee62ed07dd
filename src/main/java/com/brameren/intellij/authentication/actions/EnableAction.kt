package com.brameren.intellij.authentication.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PopupAction
import com.brameren.intellij.authentication.BramerenSettingsState

class EnableAction(private val language: String, private val setValue: Boolean) : AnAction(), PopupAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // "*" is the global switch that ToggleBrameren also flips. Any other key is one
        // language's entry. This writes a fixed value, so repeating it changes nothing.
        BramerenSettingsState.getInstance().enabled[language] = setValue
    }

    override fun update(e: AnActionEvent) {
        val enableOrDisable = if (setValue) "Enable" else "Disable"
        if (language == "*") {
            e.presentation.text = "$enableOrDisable Brameren"
        } else {
            e.presentation.text = "$enableOrDisable Brameren for '$language'"
        }
        super.update(e)
    }
}
