// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.psi.PsiFile;
import java.util.List;

public final class InspectionEngine {
    private InspectionEngine() {}

    public static List<ProblemDescriptor> runInspectionOnFile(PsiFile file, InspectionToolWrapper toolWrapper, GlobalInspectionContext context) {
        return toolWrapper.checkFile(file);
    }
}
