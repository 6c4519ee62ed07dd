// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;
import java.util.List;

/** An inspection: the languages it applies to, and the problems it finds in a file. */
public abstract class InspectionToolWrapper {
    public boolean isApplicable(Language language) { return true; }

    public abstract List<ProblemDescriptor> checkFile(PsiFile file);
}
