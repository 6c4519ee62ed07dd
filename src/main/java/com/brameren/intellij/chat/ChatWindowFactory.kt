/*
 * Fills the chat tool window with the project's shared chat view, when one exists, and lets the
 * window own that view's cleanup.
 */
package com.brameren.intellij.chat

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory

class ChatWindowFactory : ToolWindowFactory, Disposable, DumbAware {
	override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
		val window = project.service<ChatWindowService>().chatView
		// The service holds no view when the embedded browser is unsupported, and the tool window
		// then stays empty.
		window?.run {
			toolWindow.component.add(this.content)
			// The view is disposed together with the tool window.
			Disposer.register(toolWindow.disposable, this)
		}
	}

	override fun dispose() {
	}
}
