/*
 * Editor write action that inserts the whole completion preview currently shown, through
 * CompletionPreview.insertDisplayedCompletion. It is enabled only while
 * CompletionPreview.isActive() holds.
 */
package com.brameren.intellij

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorWriteActionHandler

object AcceptCompletion : EditorAction(Accepter()), BramerenCompletionAction {
    const val ACTION_ID = "AcceptDisplayedCompletion"

    class Accepter : EditorWriteActionHandler() {
        public override fun executeWriteAction(editor: Editor, caret: Caret?, dataContext: DataContext?) {
            // A null caret falls back to the editor's current caret, so the action still works
            // when invoked without one.
            val caretToUse = caret ?: editor.caretModel.currentCaret
            CompletionPreview.insertDisplayedCompletion(editor, caretToUse)
        }

        /**
         * The check ignores the caret, so every caret gets the same answer.
         */
        override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?): Boolean {
            return CompletionPreview.isActive()
        }
    }
}
