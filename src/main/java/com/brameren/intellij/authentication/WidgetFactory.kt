/*
 * Creates the status bar widget for each project and keeps WidgetRegistry informed as widgets are
 * created and disposed.
 */
package com.brameren.intellij.authentication

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory

class WidgetFactory : StatusBarEditorBasedWidgetFactory() {
    override fun getId(): String {
        // Must match Widget.ID(), "BramerenWidget".
        return "BramerenWidget"
    }

    override fun getDisplayName(): String {
        return "Brameren"
    }

    override fun createWidget(project: Project): StatusBarWidget {
        val widget = Widget(project)
        WidgetRegistry.registerWidget(widget)
        return widget
    }

    override fun disposeWidget(widget: StatusBarWidget) {
        // The cast expects only Widget instances from createWidget, and any other type would throw
        // ClassCastException.
        WidgetRegistry.unregisterWidget(widget as Widget)
    }
}
