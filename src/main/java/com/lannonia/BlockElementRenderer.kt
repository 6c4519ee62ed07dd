/*
 * Draws a block of text lines as an editor inlay in a muted color, one string per editor line. The
 * width is the pixel width of the first line in the fallback font, and the height is the line
 * height times the line count. paint works out the color on its first call and reuses it, and it
 * replaces tabs with spaces using the editor's tab size.
 */
package com.lannonia

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle

class BlockElementRenderer(
    private val editor: Editor,
    private val blockText: List<String>
) : EditorCustomElementRenderer {
    private var color: Color? = null

    override fun calcWidthInPixels(inlay: Inlay<*>): Int {
        // Only the first line sets the width, and blockText must hold at least one line.
        val firstLine = blockText[0]
        val metrics = editor.contentComponent
            .getFontMetrics(GraphicsUtils.fontWithFallback(editor, blockText.joinToString("\n")))
        return metrics.stringWidth(firstLine)
    }

    override fun calcHeightInPixels(inlay: Inlay<*>): Int = editor.lineHeight * blockText.size

    override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes) {
        // The color is computed once per renderer and then kept for every repaint.
        color = color ?: GraphicsUtils.getColor()
        g.color = color
        g.font = GraphicsUtils.fontWithFallback(editor, blockText.joinToString("\n"))

        for ((i, line) in blockText.withIndex()) {
            g.drawString(
                line.replace(
                    "\t", " ".repeat(
                        GraphicsUtils.getTabSize(
                            editor
                        )
                    )
                ),
                0,
                targetRegion.y + i * editor.lineHeight + editor.ascent
            )
        }
    }
}
