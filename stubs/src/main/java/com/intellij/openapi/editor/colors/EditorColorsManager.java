// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
    private static final EditorColorsManager instance = new EditorColorsManager();
    private final EditorColorsScheme globalScheme = new EditorColorsScheme();

    public static EditorColorsManager getInstance() { return instance; }

    public EditorColorsScheme getGlobalScheme() { return globalScheme; }
}
