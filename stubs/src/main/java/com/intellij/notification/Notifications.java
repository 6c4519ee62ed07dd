// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

public interface Notifications {
    /** Keeps every notification shown, and shows it as a line: [notification N] title: content [action]... */
    final class Bus {
        private static final List<Notification> shown = new ArrayList<>();

        private Bus() {}

        public static void notify(Notification notification, Project project) {
            int number;
            synchronized (shown) {
                shown.add(notification);
                number = shown.size();
            }
            StringBuilder line = new StringBuilder("[notification " + number + "] " + notification.getType() + " "
                    + notification.getTitle() + ": " + notification.getContent());
            for (AnAction action : notification.getActions()) {
                line.append(" [").append(action.getTemplatePresentation().getText()).append("]");
            }
            System.out.println(line);
        }

        public static List<Notification> getShown() {
            synchronized (shown) {
                return new ArrayList<>(shown);
            }
        }
    }
}
