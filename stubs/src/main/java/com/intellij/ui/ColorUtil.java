// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
    private ColorUtil() {}

    /** "rrggbb", without a leading '#'. */
    public static String toHex(Color color) {
        return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
