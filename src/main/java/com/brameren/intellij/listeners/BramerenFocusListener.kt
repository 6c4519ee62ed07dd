/*
 * Tracks the focused editor and its language. Gaining focus records the editor, derives the
 * language from its project and document (null without a project) and refreshes chat. Losing focus
 * clears the completion preview only when that editor owns it.
 */
package com.brameren.intellij.listeners

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.brameren.intellij.CompletionPreview
import com.brameren.intellij.DocUtils

object BramerenFocusListener : FocusChangeListener {
    var currentEditor: Editor? = null
    override fun focusLost(editor: Editor) {
        if (CompletionPreview.activeEditor == editor) {
            CompletionPreview.removeDisplay()
        }
    }

    override fun focusGained(editor: Editor) {
        currentEditor = editor
        val project = editor.project

        if (project == null) {
            currentLanguage = null
            return
        }

        val document = editor.document
        currentLanguage = DocUtils.getLanguageFromDocument(project, document)

        DocUtils.chatUpdate(editor)
    }

    var currentLanguage: String? = null
}
