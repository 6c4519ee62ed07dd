package com.lannonia

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.TextAttributes

import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle

/**
 * Inlay renderer that draws a single line of text.
 * Also fixes tab spacing in the text itself.
 */
class LineElementRenderer(
    private val editor: Editor,
    private val suffix: String
) :
    EditorCustomElementRenderer {
    private var color: Color? = null

    override fun calcWidthInPixels(inlay: Inlay<*>): Int {
        val fontMetrics =
            editor.contentComponent.getFontMetrics(GraphicsUtils.fontWithFallback(editor, suffix))

        // Width is never zero, even for an empty suffix.
        return fontMetrics.stringWidth(suffix.replace("\t", " ".repeat(GraphicsUtils.getTabSize(editor)))).coerceAtLeast(1)
    }

    override fun paint(
        inlay: Inlay<*>,
        g: Graphics,
        targetRegion: Rectangle,
        textAttributes: TextAttributes
    ) {
        // The color is read once on first paint and reused after.
        color = color ?: GraphicsUtils.getColor()

        g.color = color
        g.font = GraphicsUtils.fontWithFallback(editor, suffix)

        // Tabs are expanded to the editor's tab size, as when the width is computed.
        val tabSize = GraphicsUtils.getTabSize(editor)
        // The baseline sits one ascent below the region's top.
        g.drawString(
            suffix.replace("\t", " ".repeat(tabSize)),
            targetRegion.x,
            targetRegion.y + editor.ascent
        )
    }
}
