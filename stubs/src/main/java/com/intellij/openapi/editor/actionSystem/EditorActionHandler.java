// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
    /** A null caret means the editor's current caret. */
    public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
        return isEnabledForCaret(editor, caret == null ? editor.getCaretModel().getCurrentCaret() : caret, dataContext);
    }

    protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
        return true;
    }

    public final void execute(Editor editor, Caret caret, DataContext dataContext) {
        doExecute(editor, caret, dataContext);
    }

    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {}
}
