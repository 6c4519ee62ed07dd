// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Real text with line numbers; every change is told to the listeners. */
public class DocumentImpl implements Document {
    private final StringBuilder text;
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();

    public DocumentImpl(String text) { this.text = new StringBuilder(text); }

    @Override
    public synchronized String getText() { return text.toString(); }

    @Override
    public synchronized String getText(TextRange range) { return text.substring(range.getStartOffset(), range.getEndOffset()); }

    @Override
    public synchronized int getTextLength() { return text.length(); }

    /** An empty document has no lines; a trailing newline starts one more. */
    @Override
    public synchronized int getLineCount() {
        if (text.length() == 0) {
            return 0;
        }
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    @Override
    public synchronized int getLineNumber(int offset) {
        if (offset < 0 || offset > text.length()) {
            throw new IndexOutOfBoundsException("Wrong offset: " + offset + ", length: " + text.length());
        }
        int line = 0;
        for (int i = 0; i < offset; i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    @Override
    public synchronized int getLineStartOffset(int line) {
        if (line < 0 || line > 0 && line >= getLineCount()) {
            throw new IndexOutOfBoundsException("Wrong line: " + line + ", count: " + getLineCount());
        }
        int offset = 0;
        for (int l = 0; l < line; l++) {
            offset = text.indexOf("\n", offset) + 1;
        }
        return offset;
    }

    @Override
    public synchronized int getLineEndOffset(int line) {
        int end = text.indexOf("\n", getLineStartOffset(line));
        return end < 0 ? text.length() : end;
    }

    @Override
    public void insertString(int offset, CharSequence s) { replaceString(offset, offset, s); }

    @Override
    public void deleteString(int startOffset, int endOffset) { replaceString(startOffset, endOffset, ""); }

    /**
     * This stub accepts any thread and any text and only calls documentChanged, while the
     * platform's document throws unless a write action is running, rejects carriage returns and
     * first sends beforeDocumentChange.
     */
    @Override
    public void replaceString(int startOffset, int endOffset, CharSequence s) {
        String oldText;
        synchronized (this) {
            if (startOffset < 0 || endOffset < startOffset || endOffset > text.length()) {
                throw new IndexOutOfBoundsException("Wrong range " + startOffset + ".." + endOffset);
            }
            oldText = text.substring(startOffset, endOffset);
            text.replace(startOffset, endOffset, s.toString());
        }
        DocumentEvent event = new DocumentEvent(this, startOffset, oldText, s.toString());
        for (DocumentListener listener : listeners) {
            listener.documentChanged(event);
        }
    }

    @Override
    public void addDocumentListener(DocumentListener listener) { listeners.add(listener); }

    @Override
    public void removeDocumentListener(DocumentListener listener) { listeners.remove(listener); }
}
