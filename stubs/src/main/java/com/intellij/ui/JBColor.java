// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public JBColor(Color regular, Color dark) { super(regular.getRed(), regular.getGreen(), regular.getBlue(), regular.getAlpha()); }

    public static Color foreground() { return Color.BLACK; }

    public static Color background() { return new Color(0xF2F2F2); }
}
