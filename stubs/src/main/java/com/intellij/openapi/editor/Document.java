// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;

public interface Document {
    String getText();

    String getText(TextRange range);

    int getTextLength();

    int getLineCount();

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    void insertString(int offset, CharSequence text);

    void deleteString(int startOffset, int endOffset);

    void replaceString(int startOffset, int endOffset, CharSequence text);

    void addDocumentListener(DocumentListener listener);

    void removeDocumentListener(DocumentListener listener);
}
