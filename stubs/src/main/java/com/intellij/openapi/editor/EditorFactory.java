// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Creates editors and tells its listeners of each new one. */
public class EditorFactory {
    private static final EditorFactory instance = new EditorFactory();
    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();

    public static EditorFactory getInstance() { return instance; }

    public void addEditorFactoryListener(EditorFactoryListener listener) { listeners.add(listener); }

    public Editor createEditor(Document document, Project project) {
        Editor editor = new EditorImpl(document, project);
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        for (EditorFactoryListener listener : listeners) {
            listener.editorCreated(event);
        }
        return editor;
    }
}
