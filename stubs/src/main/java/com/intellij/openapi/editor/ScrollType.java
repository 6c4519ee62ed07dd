// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

public enum ScrollType {
    RELATIVE, CENTER, MAKE_VISIBLE, CENTER_UP, CENTER_DOWN
}
