// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The project's open editors, one per file, and the selected one. */
public class FileEditorManager {
    private static final Map<Project, FileEditorManager> instances = new HashMap<>();
    private final Project project;
    private final Map<VirtualFile, Editor> editors = new LinkedHashMap<>();
    private VirtualFile selectedFile;

    private FileEditorManager(Project project) { this.project = project; }

    public static synchronized FileEditorManager getInstance(Project project) {
        return instances.computeIfAbsent(project, FileEditorManager::new);
    }

    /** Opens (or reuses) the file's editor, selects it, moves its caret to the descriptor's line and column, and focuses it if asked. */
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        VirtualFile file = descriptor.getFile();
        Editor editor = editors.get(file);
        if (editor == null) {
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document == null) {
                return null;
            }
            editor = EditorFactory.getInstance().createEditor(document, project);
            editors.put(file, editor);
        }
        selectedFile = file;
        if (descriptor.getLine() >= 0) {
            editor.getCaretModel().moveToLogicalPosition(new LogicalPosition(descriptor.getLine(), descriptor.getColumn()));
        }
        if (focusEditor) {
            ((EditorImpl) editor).focus();
        }
        return editor;
    }

    public Editor getSelectedTextEditor() { return selectedFile == null ? null : editors.get(selectedFile); }

    public VirtualFile[] getSelectedFiles() { return selectedFile == null ? new VirtualFile[0] : new VirtualFile[]{selectedFile}; }
}
