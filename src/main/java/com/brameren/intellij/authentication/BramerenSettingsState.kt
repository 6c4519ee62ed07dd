/*
 * Keeps application-wide plugin preferences, which the platform serializes to brameren.xml through
 * the @State annotation. getState hands back the live instance, and loadState copies each of the
 * six fields one by one from the deserialized copy. A new field therefore needs its own line
 * there. isEnabled reads the per-language map, and showChat opens the chat tool window until
 * hasSeenChat is recorded.
 */
package com.brameren.intellij.authentication

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.xmlb.annotations.MapAnnotation
import java.util.HashMap

@State(
    name = "BramerenSettingsState",
    storages = [Storage("brameren.xml")]
)
class BramerenSettingsState : PersistentStateComponent<BramerenSettingsState> {
    companion object {
        fun getInstance(): BramerenSettingsState {
            return ApplicationManager.getApplication()
                .getService(BramerenSettingsState::class.java)
        }
    }

    // Initialize with default value
    @MapAnnotation
    var enabled: HashMap<String, Boolean> = hashMapOf("*" to true)
    var allowGitignore: Boolean = false
    var showOtherPluginsWarning: Boolean = true
    var hasSeenChat: Boolean = false
    var enableJumpSuggestions: Boolean = true
    var enableDeleteSuggestions: Boolean = true

    override fun getState(): BramerenSettingsState = this

    override fun loadState(state: BramerenSettingsState) {
        this.enabled = state.enabled
        this.allowGitignore = state.allowGitignore
        this.showOtherPluginsWarning = state.showOtherPluginsWarning
        this.hasSeenChat = state.hasSeenChat
        this.enableJumpSuggestions = state.enableJumpSuggestions
        this.enableDeleteSuggestions = state.enableDeleteSuggestions
    }

    /**
     * A false entry vetoes, and missing keys count as enabled. With {"*": true, "kotlin": false},
     * isEnabled("kotlin") is false, isEnabled("java") is true, and isEnabled(null) checks only
     * "*".
     */
    fun isEnabled(language: String?): Boolean {
        if (enabled["*"] == false) {
            return false
        }
        if (language != null) {
            if (enabled[language] == false) {
                return false
            }
        }
        return true
    }

    fun showChat(project: Project) {
        // Reads and writes the flag through getInstance rather than this. The flag is set only
        // after the window was found and shown, so a missing window leaves it false and a later
        // call tries again.
        if (getInstance().hasSeenChat) {
            return
        }

        val toolWindowManager = ToolWindowManager.getInstance(project)
        val toolWindow = toolWindowManager.getToolWindow("Brameren Chat")
        if (toolWindow != null) {
            toolWindow.show()
            getInstance().hasSeenChat = true
        }
    }
}
