// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

/** An action run by its handler on the editor of its context; enabled while the handler is. */
public abstract class EditorAction extends AnAction {
    private EditorActionHandler handler;

    protected EditorAction(EditorActionHandler handler) { this.handler = handler; }

    public final EditorActionHandler getHandler() { return handler; }

    /** Puts a new handler in place; it is given the old one when it wraps it. */
    public final EditorActionHandler setupHandler(EditorActionHandler newHandler) {
        EditorActionHandler old = handler;
        handler = newHandler;
        return old;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor != null) {
            handler.execute(editor, null, e.getDataContext());
        }
    }

    @Override
    public void update(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabled(editor != null && handler.isEnabled(editor, null, e.getDataContext()));
    }
}
