/*
 * Editor action that asks the chat view to edit the current code: it focuses the chat window and
 * queues a WebviewMessage.EditWithBrameren holding the file path and the editor's current
 * selection.
 */
package com.brameren.intellij.chat.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.brameren.intellij.DocUtils
import com.brameren.intellij.chat.ChatWindowService
import com.brameren.intellij.chat.WebviewMessage

class EditWithBrameren : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project: Project = e.project ?: return
    val editor: Editor = e.getData(CommonDataKeys.EDITOR) ?: return
    // The PSI file may be absent even when an editor is present, which is why it is checked below
    // rather than returned on.
    val file = e.getData(CommonDataKeys.PSI_FILE)

    if (file != null) {
      DocUtils.focusChatWindow(project)

      val path = file.virtualFile.path
      val message =
          WebviewMessage.EditWithBrameren(path, DocUtils.getSelection(editor))
      val service = project.getService(ChatWindowService::class.java)

      service.chatView?.queueMessage(message)
    } else {
      // Without a PSI file nothing is focused or sent; only a line goes to standard output.
      println("actionPerformed: no editor or psiFile")
    }
  }

  /**
   * The platform runs this action's update step on a background thread rather than the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread =
      ActionUpdateThread.BGT
}
