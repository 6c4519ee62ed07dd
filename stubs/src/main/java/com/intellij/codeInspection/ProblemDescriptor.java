// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.codeInspection;

public class ProblemDescriptor {
    private final int lineNumber;
    private final String descriptionTemplate;

    public ProblemDescriptor(int lineNumber, String descriptionTemplate) {
        this.lineNumber = lineNumber;
        this.descriptionTemplate = descriptionTemplate;
    }

    /** 0-based. */
    public int getLineNumber() { return lineNumber; }

    public String getDescriptionTemplate() { return descriptionTemplate; }
}
