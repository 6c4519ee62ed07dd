package com.brameren.intellij

import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext

class BramerenActionPromoter : ActionPromoter {
    override fun promote(actions: List<AnAction>, context: DataContext): List<AnAction>? {
        // Without an editor in the context, no action is promoted.
        val editor = CommonDataKeys.EDITOR.getData(context) ?: return emptyList()
        // While a preview is showing, only Brameren completion actions are promoted over others
        // sharing the shortcut.
        if (CompletionPreview.isActive()) {
            return actions.filter { it is BramerenCompletionAction }
        }
        return emptyList()
    }
}
