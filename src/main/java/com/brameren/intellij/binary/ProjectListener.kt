package com.brameren.intellij.binary

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener
import com.brameren.intellij.chat.ChatWindowService

class ProjectListener: ProjectManagerListener {

    /**
     * Closing a project only writes a line to standard output here.
     */
    override fun projectClosed(project: Project) {
        println("project closed")
    }

    override fun projectOpened(project: Project) {
        // Makes sure the chat window service is created when the project opens
        project.service<ChatWindowService>()
    }
}
