// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorImpl;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InlayModel {
    private final Editor editor;
    private final List<Inlay<?>> inlays = new CopyOnWriteArrayList<>();

    public InlayModel(Editor editor) { this.editor = editor; }

    public Editor getEditor() { return editor; }

    public <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, T renderer) {
        return add(offset, Inlay.Placement.INLINE, renderer);
    }

    public <T extends EditorCustomElementRenderer> Inlay<T> addAfterLineEndElement(int offset, boolean relatesToPrecedingText, T renderer) {
        return add(offset, Inlay.Placement.AFTER_LINE_END, renderer);
    }

    public <T extends EditorCustomElementRenderer> Inlay<T> addBlockElement(int offset, boolean relatesToPrecedingText, boolean showAbove, int priority, T renderer) {
        return add(offset, Inlay.Placement.BLOCK, renderer);
    }

    /**
     * All three placements come through here, so relatesToPrecedingText, showAbove and priority
     * are dropped in this stub, unlike the platform, which uses them to place and order inlays.
     */
    private <T extends EditorCustomElementRenderer> Inlay<T> add(int offset, Inlay.Placement placement, T renderer) {
        Inlay<T> inlay = new Inlay<>(this, offset, placement, renderer);
        inlays.add(inlay);
        return inlay;
    }

    public List<Inlay<?>> getInlays() { return inlays; }

    void remove(Inlay<?> inlay) { inlays.remove(inlay); }

    public void shift(int offset, int oldLength, int delta) {
        for (Inlay<?> inlay : inlays) {
            inlay.offset = EditorImpl.shift(inlay.offset, offset, oldLength, delta);
        }
    }
}
