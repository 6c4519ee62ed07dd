// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;

public class EditorFactoryEvent {
    private final Editor editor;

    public EditorFactoryEvent(EditorFactory factory, Editor editor) {
        this.editor = editor;
    }

    public Editor getEditor() { return editor; }
}
