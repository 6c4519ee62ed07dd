// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.impl.EditorImpl;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkupModel {
    private final List<RangeHighlighter> highlighters = new CopyOnWriteArrayList<>();

    /**
     * layer and targetArea are ignored in this stub, unlike the platform.
     */
    public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea) {
        RangeHighlighter highlighter = new RangeHighlighter(startOffset, endOffset, textAttributes);
        highlighters.add(highlighter);
        return highlighter;
    }

    public void removeHighlighter(RangeHighlighter highlighter) { highlighters.remove(highlighter); }

    public RangeHighlighter[] getAllHighlighters() { return highlighters.toArray(new RangeHighlighter[0]); }

    /**
     * Text inserted exactly at a highlighter's start widens it in this stub, while the platform by
     * default pushes the start past the new text.
     */
    public void shift(int offset, int oldLength, int delta) {
        for (RangeHighlighter highlighter : highlighters) {
            highlighter.startOffset = EditorImpl.shift(highlighter.startOffset, offset, oldLength, delta);
            highlighter.endOffset = EditorImpl.shift(highlighter.endOffset, offset, oldLength, delta);
        }
    }
}
