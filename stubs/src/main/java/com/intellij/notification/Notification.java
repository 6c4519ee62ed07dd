// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

/**
 * notify hands this to Notifications.Bus, which in this stub prints one line, unlike IntelliJ,
 * which displays it in the IDE.
 */
public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;
    private final List<AnAction> actions = new ArrayList<>();

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public NotificationType getType() { return type; }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public List<AnAction> getActions() { return actions; }

    public void notify(Project project) { Notifications.Bus.notify(this, project); }
}
