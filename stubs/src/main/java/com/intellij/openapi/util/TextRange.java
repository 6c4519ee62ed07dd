// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.util;

public class TextRange {
    private final int startOffset;
    private final int endOffset;

    public TextRange(int startOffset, int endOffset) {
        if (startOffset < 0 || endOffset < startOffset) {
            throw new IllegalArgumentException("Invalid range " + startOffset + ".." + endOffset);
        }
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public static TextRange create(int startOffset, int endOffset) {
        return new TextRange(startOffset, endOffset);
    }

    public int getStartOffset() { return startOffset; }

    public int getEndOffset() { return endOffset; }
}
