/*
 * Action that toggles the tool window registered as "Brameren Chat": it hides the window when it
 * is both visible and active, and otherwise shows it and moves focus into it.
 */
package com.brameren.intellij.chat.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.ToolWindowManager

object ToggleWindow : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Brameren Chat")
    if (toolWindow != null) {
      // A visible but inactive window is brought forward and focused instead of hidden.
      if (toolWindow.isVisible && toolWindow.isActive) {
        toolWindow.hide()
      } else {
        toolWindow.show()
        toolWindow.component.requestFocus()
        // Focus is also requested on the first child component, so keyboard input lands inside the
        // window's content.
        toolWindow.component.components.firstOrNull()?.requestFocusInWindow()
      }
    }
  }
}
