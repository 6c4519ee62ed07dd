// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.markup;

public class RangeHighlighter {
    int startOffset;
    int endOffset;
    private final int layer;
    private final TextAttributes textAttributes;
    private final HighlighterTargetArea targetArea;

    RangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.layer = layer;
        this.textAttributes = textAttributes;
        this.targetArea = targetArea;
    }

    public int getStartOffset() { return startOffset; }

    public int getEndOffset() { return endOffset; }

    public int getLayer() { return layer; }

    public TextAttributes getTextAttributes() { return textAttributes; }

    public HighlighterTargetArea getTargetArea() { return targetArea; }
}
