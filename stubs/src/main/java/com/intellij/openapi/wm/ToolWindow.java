// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Its content is made by its factory the first time it is shown. */
public class ToolWindow {
    private final String id;
    private final Project project;
    private final ToolWindowFactory factory;
    private final JComponent component = new JPanel();
    private final Disposable disposable = () -> {};
    private boolean contentCreated;
    private boolean visible;
    private boolean active;

    public ToolWindow(String id, Project project, ToolWindowFactory factory) {
        this.id = id;
        this.project = project;
        this.factory = factory;
    }

    public String getId() { return id; }

    public void show() {
        if (!contentCreated) {
            contentCreated = true;
            factory.createToolWindowContent(project, this);
        }
        visible = true;
        active = true;
        System.out.println("[toolwindow] " + id + " shown");
    }

    public void hide() {
        visible = false;
        active = false;
        System.out.println("[toolwindow] " + id + " hidden");
    }

    public boolean isVisible() { return visible; }

    public boolean isActive() { return active; }

    public JComponent getComponent() { return component; }

    public Disposable getDisposable() { return disposable; }
}
