// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public class TextAttributes {
    private Color backgroundColor;

    public Color getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(Color backgroundColor) { this.backgroundColor = backgroundColor; }
}
