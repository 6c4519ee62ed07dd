/*
 * Keeps one process-wide list of Widget objects: registering appends, even duplicates, and
 * unregistering removes the first equal entry.
 */
package com.brameren.intellij.authentication

object WidgetRegistry {
    private val widgets = mutableListOf<Widget>()

    fun registerWidget(widget: Widget) {
        widgets.add(widget)
    }

    fun unregisterWidget(widget: Widget) {
        widgets.remove(widget)
    }

    fun getWidgets(): List<Widget> {
        return widgets
    }
}
