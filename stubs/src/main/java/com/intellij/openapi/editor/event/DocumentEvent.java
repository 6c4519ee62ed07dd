// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
    private final Document document;
    private final int offset;
    private final String oldFragment;
    private final String newFragment;

    public DocumentEvent(Document document, int offset, String oldFragment, String newFragment) {
        this.document = document;
        this.offset = offset;
        this.oldFragment = oldFragment;
        this.newFragment = newFragment;
    }

    public Document getDocument() { return document; }

    public int getOffset() { return offset; }

    public CharSequence getOldFragment() { return oldFragment; }

    public CharSequence getNewFragment() { return newFragment; }
}
