/*
 * Action that queues the singleton WebviewMessage.NewConversation on the project's chat view;
 * nothing happens when the event has no project or when no chat view exists.
 */
package com.brameren.intellij.chat.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.brameren.intellij.chat.ChatWindowService
import com.brameren.intellij.chat.WebviewMessage

object NewConversationTab : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    val message = WebviewMessage.NewConversation

    if (project != null) {
      val service = project.getService(ChatWindowService::class.java)
      service.chatView?.queueMessage(message)
    }
  }
}
