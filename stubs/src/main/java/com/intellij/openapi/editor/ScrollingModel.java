// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import java.awt.Rectangle;

/** The visible area: 40 lines, scrolled so a target line can be brought into view. */
public class ScrollingModel {
    private final Editor editor;
    private int topLine;

    public ScrollingModel(Editor editor) { this.editor = editor; }

    public Rectangle getVisibleArea() {
        return new Rectangle(0, topLine * editor.getLineHeight(), 1000, 40 * editor.getLineHeight());
    }

    public void scrollTo(LogicalPosition position, ScrollType scrollType) {
        topLine = Math.max(0, scrollType == ScrollType.CENTER ? position.line - 20 : position.line);
    }
}
