// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public class CaretEvent {
    private final Caret caret;

    public CaretEvent(Caret caret) { this.caret = caret; }

    public Editor getEditor() { return caret.getEditor(); }
}
