/*
 * Keeps one chat view per project, created and loaded at construction only when the embedded
 * browser is supported, and passes reload requests on to it.
 */
@file:JvmName("ChatWindowServiceKt")

package com.brameren.intellij.chat

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.jcef.JBCefApp

const val CHAT_WINDOW_ID = "brameren-chat"

class ChatWindowService(val project: Project){
	/**
	 * Stays null without browser support, so reload has nothing to call.
	 */
	val chatView: ChatWindowInstance? = if (JBCefApp.isSupported()) {
		ChatWindowInstance(project).apply { load() }
	} else null

	fun reload() {
		chatView?.reload()
	}

	fun show() {
		val toolWindowManager = ToolWindowManager.getInstance(project)
		if (toolWindowManager.toolWindowIdSet.contains(CHAT_WINDOW_ID)) {
			return
		}
	}
}
