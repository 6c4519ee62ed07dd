// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {}

    public AnAction(String text) { templatePresentation.setText(text); }

    public Presentation getTemplatePresentation() { return templatePresentation; }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {}

    public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }
}
