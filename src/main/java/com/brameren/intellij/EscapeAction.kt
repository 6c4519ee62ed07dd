/*
 * Replaces the editor's Escape handling: any completion preview is cleared first, then the wrapped
 * handler runs if it is enabled. While a preview is shown, this handler reports itself enabled, so
 * Escape can dismiss the preview even where the wrapped handler would be disabled.
 */
package com.brameren.intellij

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class EscapeAction(private val myOriginalHandler: EditorActionHandler) : EditorActionHandler() {
    companion object {
        const val ACTION_ID = "EscapeAction"
    }

    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
        // The preview is removed before delegating, even when the wrapped handler then does
        // nothing.
        CompletionPreview.removeDisplay()
        if (myOriginalHandler.isEnabled(editor, caret, dataContext)) {
            myOriginalHandler.execute(editor, caret, dataContext)
        }
    }

    override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext): Boolean {
        if(CompletionPreview.isActive()) {
            return true
        }
        return myOriginalHandler.isEnabled(editor, caret, dataContext)
    }
}
