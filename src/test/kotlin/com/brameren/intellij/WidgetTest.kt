/*
 * Checks the status text a Widget builds from the latest task update sent through StatusManager:
 * each update is sent first, and widget.update() is called before widget.state.text is read. A
 * percent of 40 gives "Brameren: Indexing 40%", while a null percent drops the number and its
 * space.
 */
package com.brameren.intellij

import com.brameren.intellij.authentication.StatusManager
import com.brameren.intellij.authentication.Widget
import com.brameren.intellij.binary.BinaryMessage.BinaryTaskUpdateMessage
import com.brameren.intellij.binary.TaskUpdateStatus
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WidgetTest {
    @Test
    fun `a task in progress shows with its percent in the widget`() {
        val widget = Widget(Project("p", null))
        StatusManager.onTaskUpdate(BinaryTaskUpdateMessage("Indexing", TaskUpdateStatus.IN_PROGRESS, 40))
        widget.update()
        assertEquals("Brameren: Indexing 40%", widget.state.text)
        StatusManager.onTaskUpdate(BinaryTaskUpdateMessage("Indexing", TaskUpdateStatus.IN_PROGRESS, null))
        widget.update()
        assertEquals("Brameren: Indexing", widget.state.text)
    }
}
