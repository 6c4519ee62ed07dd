// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface EditorCustomElementRenderer {
    int calcWidthInPixels(Inlay<?> inlay);

    default int calcHeightInPixels(Inlay<?> inlay) { return inlay.getEditor().getLineHeight(); }

    default void paint(Inlay<?> inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {}
}
