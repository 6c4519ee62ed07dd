// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.markup;

public class RangeHighlighter {
    int startOffset;
    int endOffset;
    private final TextAttributes textAttributes;

    RangeHighlighter(int startOffset, int endOffset, TextAttributes textAttributes) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.textAttributes = textAttributes;
    }

    public int getStartOffset() { return startOffset; }

    public int getEndOffset() { return endOffset; }

    public TextAttributes getTextAttributes() { return textAttributes; }
}
