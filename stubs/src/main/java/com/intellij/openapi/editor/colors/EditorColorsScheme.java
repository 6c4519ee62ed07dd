// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.awt.Font;

public class EditorColorsScheme {
    public Font getFont(EditorFontType type) {
        int style = type == EditorFontType.ITALIC ? Font.ITALIC : type == EditorFontType.BOLD ? Font.BOLD : Font.PLAIN;
        return new Font(Font.MONOSPACED, style, getEditorFontSize());
    }

    public int getEditorFontSize() { return 13; }

    public Color getDefaultBackground() { return Color.WHITE; }

    public Color getDefaultForeground() { return Color.BLACK; }
}
