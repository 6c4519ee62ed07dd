// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;

/** A custom element in the editor's text; removed from its model when disposed. */
public class Inlay<T extends EditorCustomElementRenderer> implements Disposable {
    public enum Placement { INLINE, AFTER_LINE_END, BLOCK }

    private final InlayModel model;
    private final T renderer;
    private final Placement placement;
    int offset;

    Inlay(InlayModel model, int offset, Placement placement, T renderer) {
        this.model = model;
        this.offset = offset;
        this.placement = placement;
        this.renderer = renderer;
    }

    public Editor getEditor() { return model.getEditor(); }

    public T getRenderer() { return renderer; }

    public int getOffset() { return offset; }

    public Placement getPlacement() { return placement; }

    @Override
    public void dispose() { model.remove(this); }
}
