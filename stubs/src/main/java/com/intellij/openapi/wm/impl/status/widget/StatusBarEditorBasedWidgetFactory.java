// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.wm.StatusBarWidgetFactory;

public abstract class StatusBarEditorBasedWidgetFactory implements StatusBarWidgetFactory {
}
