package com.brameren.intellij.authentication

import com.intellij.openapi.project.DumbAware
import com.intellij.ui.components.JBCheckBox
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Holds only the Swing controls; BramerenSettingsConfigurable copies values between them and
 * BramerenSettingsState.
 */
class BramerenSettingsComponent : DumbAware {
    val panel = JPanel()

    // Add checkboxes
    val enableJumpSuggestions = JBCheckBox("Enable jump suggestions")
    val enableDeleteSuggestions = JBCheckBox("Enable delete suggestions")

    init {
        // Configure panel layout
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        panel.add(enableJumpSuggestions)
        // 5 pixels gap
        panel.add(Box.createVerticalStrut(5))
        panel.add(enableDeleteSuggestions)

        // Set checkbox alignment
        enableJumpSuggestions.alignmentX = JComponent.LEFT_ALIGNMENT
        // Both children need the same alignmentX, or the Y_AXIS BoxLayout offsets them from each
        // other.
        enableDeleteSuggestions.alignmentX = JComponent.LEFT_ALIGNMENT

        // Add some padding around the panel
        panel.border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
    }
}
