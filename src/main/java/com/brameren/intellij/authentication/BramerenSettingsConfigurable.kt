/*
 * Connects the platform settings page to the stored settings. createComponent builds a fresh
 * checkbox panel, and reset fills it from BramerenSettingsState. isModified compares the two
 * checkboxes with the stored flags, and apply writes them back. Only the jump and delete flags are
 * edited here.
 */
package com.brameren.intellij.authentication

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent

class BramerenSettingsConfigurable : Configurable {
    private var component: BramerenSettingsComponent = BramerenSettingsComponent()

    override fun createComponent(): JComponent {
        // Replaces the instance built when the field was initialised, so each opened settings page
        // gets its own controls, and reset, isModified and apply all act on this newest panel.
        component = BramerenSettingsComponent()
        return component.panel
    }

    override fun isModified(): Boolean {
        val settings = BramerenSettingsState.getInstance()
        return settings.enableJumpSuggestions != component.enableJumpSuggestions.isSelected ||
                settings.enableDeleteSuggestions != component.enableDeleteSuggestions.isSelected
    }

    override fun apply() {
        val settings = BramerenSettingsState.getInstance()
        // Writes into the application-wide instance, which the platform persists to
        // brameren.xml.
        settings.enableJumpSuggestions = component.enableJumpSuggestions.isSelected
        settings.enableDeleteSuggestions = component.enableDeleteSuggestions.isSelected
    }

    override fun reset() {
        val settings = BramerenSettingsState.getInstance()
        component.enableJumpSuggestions.isSelected = settings.enableJumpSuggestions
        component.enableDeleteSuggestions.isSelected = settings.enableDeleteSuggestions
    }

    override fun getDisplayName(): String {
        return "Brameren"
    }
}
