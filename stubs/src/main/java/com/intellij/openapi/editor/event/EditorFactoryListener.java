// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor.event;

public interface EditorFactoryListener {
    default void editorCreated(EditorFactoryEvent event) {}

    default void editorReleased(EditorFactoryEvent event) {}
}
