/*
 * Status bar popup widget that renders plugin status from StatusManager and BinaryLifecycle and
 * offers a menu of actions when clicked. getWidgetState picks the text: a running task's progress
 * wins, and otherwise idleWidgetState combines tier, active repo and disable reason. The file
 * argument is unused, because all state comes from shared singletons. createPopup rebuilds the
 * menu through actionGroup on each open, so the entries reflect the current activation state,
 * settings and focused language.
 */
package com.brameren.intellij.authentication

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup
import com.brameren.intellij.authentication.actions.ActivationAction
import com.brameren.intellij.authentication.actions.EnableAction
import com.brameren.intellij.authentication.actions.LogoutAction
import com.brameren.intellij.authentication.actions.ToggleGitignoreAction
import com.brameren.intellij.authentication.actions.UpgradeTierAction
import com.brameren.intellij.authentication.actions.UseFreeTierAction
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.listeners.BramerenFocusListener

class Widget(private val myProject: Project) :
    EditorBasedStatusBarPopup(myProject, false) {
    override fun ID(): String {
        return "BramerenWidget"
    }

    override fun getWidgetState(file: VirtualFile?): WidgetState {
        // A running task takes precedence over tier and repo text. For example, task "Indexing" at
        // 42 shows "Brameren: Indexing 42%".
        val taskInProgress = StatusManager.task
        if (taskInProgress != null) {
            var toolTip = "Brameren: " + taskInProgress.task
            if (taskInProgress.percentComplete != null) {
                toolTip += " " + taskInProgress.percentComplete + "%"
            }
            // Tooltip and text are the same string here, and the widget stays clickable.
            return WidgetState(toolTip, toolTip, true)
        } else {
            return idleWidgetState(BinaryLifecycle.activeRepo)
        }
    }

    override fun createPopup(context: DataContext): ListPopup {
        return JBPopupFactory.getInstance()
            .createActionGroupPopup(
                "Brameren",
                actionGroup,
                context,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false
            )
    }

    /**
     * Returns a new Widget for the given project. Unlike WidgetFactory.createWidget, it does not
     * register it with WidgetRegistry.
     */
    override fun createInstance(project: Project): StatusBarWidget {
        return Widget(project)
    }

    private val actionGroup: DefaultActionGroup
        get() {
            val actionGroup = DefaultActionGroup()

            // While an activation link is pending, only the activate and free-tier entries appear.
            // Otherwise the menu holds the enable toggles, the gitignore toggle, and either
            // upgrade or logout.
            if (StatusManager.activateUrl.isNullOrEmpty()) {
                // A missing entry counts as enabled, which matches the default in isEnabled.
                val enabled = BramerenSettingsState.getInstance().enabled["*"] ?: true
                actionGroup.add(EnableAction("*", !enabled))
                // The per-language toggle appears only when the project has a project file and a
                // language is currently focused.
                if (project.projectFile != null) {
                    val language = BramerenFocusListener.currentLanguage
                    if (language != null) {
                        val languageEnabled =
                            BramerenSettingsState.getInstance().enabled[language] ?: true
                        actionGroup.add(EnableAction(language, !languageEnabled))
                    }
                }
                val allowGitignore = BramerenSettingsState.getInstance().allowGitignore
                actionGroup.add(ToggleGitignoreAction(allowGitignore))
                // Free-tier users see an upgrade entry in place of logout.
                if (StatusManager.isFreeTier()) {
                    actionGroup.add(UpgradeTierAction())
                } else {
                    actionGroup.add(LogoutAction())
                }
            } else {
                actionGroup.add(ActivationAction())
                actionGroup.add(UseFreeTierAction())
            }
            return actionGroup
        }

    private fun idleWidgetState(activeRepo: String?): WidgetState {
        var text = "Brameren"
        // For example, tier "Free", repo "app", disabled with reason "x" gives "Brameren Free:
        // app (disabled by x)".
        if (StatusManager.serviceTier != null) {
            text += " " + StatusManager.serviceTier
        }

        if (activeRepo != null) {
            text += ": $activeRepo"
        }

        // The disable suffix changes only the text, never the tooltip. The tooltip names the repo
        // only when it is non-empty, while the text appends any non-null repo.
        val toolTip: String?
        if (StatusManager.isDisabled) {
            if (StatusManager.disableReason == null) {
                text += " (disabled)"
            } else {
                text += " (disabled by " + StatusManager.disableReason + ")"
            }
        }
        if (activeRepo.isNullOrEmpty()) {
            toolTip = "Brameren"
        } else {
            toolTip = "Brameren using model adapted to '$activeRepo'"
        }
        return WidgetState(toolTip, text, true)
    }
}
