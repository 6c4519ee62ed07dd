package com.brameren.intellij

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager

/**
 * A snapshot of the file and caret position; [matches] checks whether
 * an editor is still in exactly that state.
 */
 data class CompletionContext(
    val filePath: String,
    val fileContent: String,
    val caretOffset: Int
) {
    fun matches(editor: Editor): Boolean {
        val doc = editor.document
        // A document with no backing file never matches.
        val currentFile = FileDocumentManager.getInstance().getFile(doc) ?: return false
        if (currentFile.path != filePath) return false
        if (doc.text != fileContent) return false

        val caretModel = editor.caretModel
        // Multiple carets never match, since only one offset is stored.
        if (caretModel.caretCount > 1) return false
        if (caretOffset != caretModel.offset) return false
        return true
    }
}
