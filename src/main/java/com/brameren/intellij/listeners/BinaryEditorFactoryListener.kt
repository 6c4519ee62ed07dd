/*
 * Hooks each newly created editor to one shared caret listener and, for EditorEx editors, to the
 * focus listener, then drops the editor's document binding when it is released.
 */
package com.brameren.intellij.listeners

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener

class BinaryEditorFactoryListener : EditorFactoryListener {
    /**
     * This one instance is shared by every editor this factory listener sees.
     */
    private val binaryListener = BinaryCaretListener()
    // Adds the BinaryCaretListener to all editors as they are created.
    override fun editorCreated(event: EditorFactoryEvent) {
        val editor = event.editor
        editor.caretModel.addCaretListener(binaryListener)

        (editor as? EditorEx)?.addFocusListener(BramerenFocusListener)
    }

    override fun editorReleased(event: EditorFactoryEvent) {
        BinaryDocumentListener.releaseListener(event.editor)
    }
}
