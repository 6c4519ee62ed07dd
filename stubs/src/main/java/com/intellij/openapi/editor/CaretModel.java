// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One caret; its listeners hear every move. */
public class CaretModel {
    private final Editor editor;
    private final Caret caret;
    private final List<CaretListener> listeners = new CopyOnWriteArrayList<>();
    private int offset;

    public CaretModel(Editor editor) {
        this.editor = editor;
        this.caret = new Caret(this);
    }

    public Editor getEditor() { return editor; }

    public Caret getCurrentCaret() { return caret; }

    /**
     * Fixed at one in this stub; the platform's model can hold several carets.
     */
    public int getCaretCount() { return 1; }

    public int getOffset() { return offset; }

    public LogicalPosition getLogicalPosition() {
        Document document = editor.getDocument();
        int line = document.getLineNumber(offset);
        // The column is the plain character count from the line start, so a tab counts as one; the
        // platform's logical column expands tabs.
        return new LogicalPosition(line, offset - document.getLineStartOffset(line));
    }

    public void moveToOffset(int newOffset) {
        setOffset(Math.max(0, Math.min(newOffset, editor.getDocument().getTextLength())));
    }

    /** A column past the line's end stops at the end. */
    public void moveToLogicalPosition(LogicalPosition position) {
        Document document = editor.getDocument();
        int line = Math.max(0, Math.min(position.line, document.getLineCount() - 1));
        int start = document.getLineStartOffset(line);
        moveToOffset(Math.min(start + position.column, document.getLineEndOffset(line)));
    }

    public void setOffset(int newOffset) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        CaretEvent event = new CaretEvent(caret);
        for (CaretListener listener : listeners) {
            listener.caretPositionChanged(event);
        }
    }

    public void addCaretListener(CaretListener listener) { listeners.add(listener); }
}
