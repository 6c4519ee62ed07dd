// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiFile {
    private final Project project;
    private final VirtualFile virtualFile;

    public PsiFile(Project project, VirtualFile virtualFile) {
        this.project = project;
        this.virtualFile = virtualFile;
    }

    public Project getProject() { return project; }

    public VirtualFile getVirtualFile() { return virtualFile; }

    public Language getLanguage() { return Language.forFileName(virtualFile.getName()); }

    public String getText() { return FileDocumentManager.getInstance().getDocument(virtualFile).getText(); }
}
