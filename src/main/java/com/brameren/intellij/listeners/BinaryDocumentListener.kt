/*
 * A single shared listener maps each watched document to the editor last bound to it, and queues a
 * binary-lifecycle update for that editor whenever the document changes. Changes are reported only
 * after ensureListener has bound the document, and releaseListener undoes that binding.
 */
package com.brameren.intellij.listeners

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.binary.OnChangeOrigin

object BinaryDocumentListener: DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
        // Changes to documents with no bound editor are ignored.
        val editor = documentToEditor[event.document] ?: return
        ApplicationManager.getApplication().invokeLater {
            BinaryLifecycle.onUpdate(editor, OnChangeOrigin.DOCUMENT_LISTENER)
        }
    }

    fun ensureListener(editor: Editor) {
        // Checking the map first keeps this listener from being added twice to one document, so
        // binding it again only replaces the editor.
        if (!documentToEditor.containsKey(editor.document)) {
            editor.document.addDocumentListener(this)
        }
        documentToEditor[editor.document] = editor
    }

    // A released editor is forgotten, and its document's listener removed until ensureListener binds it again.
    fun releaseListener(editor: Editor) {
        // A shared document stays bound when an editor other than its current one is released.
        if (documentToEditor[editor.document] == editor) {
            documentToEditor.remove(editor.document)
            editor.document.removeDocumentListener(this)
        }
    }

    private val documentToEditor = mutableMapOf<Document, Editor>()
}
