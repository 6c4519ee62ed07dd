// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiDocumentManager {
    private final Project project;

    private PsiDocumentManager(Project project) { this.project = project; }

    public static PsiDocumentManager getInstance(Project project) { return new PsiDocumentManager(project); }

    public Document getDocument(PsiFile file) { return FileDocumentManager.getInstance().getDocument(file.getVirtualFile()); }

    public PsiFile getPsiFile(Document document) {
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        return file == null ? null : PsiManager.getInstance(project).findFile(file);
    }
}
