// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;

/** A status bar widget whose text and tooltip follow the selected file; update() recomputes them. */
public abstract class EditorBasedStatusBarPopup implements StatusBarWidget {
    private final Project project;
    private WidgetState state;

    public EditorBasedStatusBarPopup(Project project, boolean writeableFileRequired) { this.project = project; }

    protected final Project getProject() { return project; }

    protected abstract WidgetState getWidgetState(VirtualFile file);

    protected abstract ListPopup createPopup(DataContext context);

    protected abstract StatusBarWidget createInstance(Project project);

    public void update() {
        VirtualFile[] selected = FileEditorManager.getInstance(project).getSelectedFiles();
        state = getWidgetState(selected.length == 0 ? null : selected[0]);
    }

    public WidgetState getState() { return state; }

    public ListPopup showPopup(DataContext context) { return createPopup(context); }

    public static class WidgetState {
        private final String toolTip;
        private final String text;

        public WidgetState(String toolTip, String text, boolean actionEnabled) {
            this.toolTip = toolTip;
            this.text = text;
        }

        public String getToolTip() { return toolTip; }

        public String getText() { return text; }
    }
}
