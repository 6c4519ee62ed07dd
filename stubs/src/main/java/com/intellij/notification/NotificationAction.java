// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
    public NotificationAction(String text) { super(text); }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);

    @Override
    public final void actionPerformed(AnActionEvent e) { actionPerformed(e, null); }
}
