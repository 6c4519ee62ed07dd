// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

public class SelectionModel {
    private final Editor editor;
    private int selectionStart;
    private int selectionEnd;

    public SelectionModel(Editor editor) { this.editor = editor; }

    public boolean hasSelection() { return selectionStart != selectionEnd; }

    /** With no selection, start and end are both the caret offset. */
    public int getSelectionStart() { return hasSelection() ? selectionStart : editor.getCaretModel().getOffset(); }

    public int getSelectionEnd() { return hasSelection() ? selectionEnd : editor.getCaretModel().getOffset(); }

    public void setSelection(int startOffset, int endOffset) {
        selectionStart = Math.min(startOffset, endOffset);
        selectionEnd = Math.max(startOffset, endOffset);
    }

    public void removeSelection() {
        selectionStart = 0;
        selectionEnd = 0;
    }
}
