// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorWriteActionHandler extends EditorActionHandler {
    @Override
    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        ApplicationManager.getApplication().runWriteAction(() -> executeWriteAction(editor, caret, dataContext));
    }

    public abstract void executeWriteAction(Editor editor, Caret caret, DataContext dataContext);
}
