/*
 * Editor action that sends the current file's path and selection to the chat view. It stops
 * silently when the event lacks a project, an editor or a virtual file. Otherwise it focuses the
 * chat window first, then builds a WebviewMessage.AddToChat and queues it on the project's
 * ChatWindowService chat view, or drops it when no view exists.
 */
package com.brameren.intellij.chat.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.brameren.intellij.DocUtils
import com.brameren.intellij.chat.ChatWindowService
import com.brameren.intellij.chat.Selection
import com.brameren.intellij.chat.WebviewMessage

class AddToChat : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project: Project = e.project ?: return
    val editor: Editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val file: VirtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    val path = file.path
    DocUtils.focusChatWindow(project)

    // The selection is nullable, so the message can carry the path alone.
    val selection: Selection? = DocUtils.getSelection(editor)
    val message = WebviewMessage.AddToChat(path, selection)
    val service = project.getService(ChatWindowService::class.java)

    service.chatView?.queueMessage(message)
  }
}
