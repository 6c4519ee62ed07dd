// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
    private UIUtil() {}

    public static Font getTreeFont() { return new Font(Font.DIALOG, Font.PLAIN, 13); }

    public static Color getTextFieldBackground() { return Color.WHITE; }

    public static Color getControlColor() { return new Color(0xDFE1E5); }

    /** The font itself when it can show all of the text, else the logical Dialog font in its style and size. */
    public static Font getFontWithFallbackIfNeeded(Font font, String text) {
        return font.canDisplayUpTo(text) == -1 ? font : new Font(Font.DIALOG, font.getStyle(), font.getSize());
    }
}
