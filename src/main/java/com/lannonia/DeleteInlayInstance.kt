/*
 * Offers to delete the lines below the caret that repeat a completion's lines. It shows a text
 * label after the caret line, shades the lines that would be removed in red, and deletes them when
 * the suggestion is accepted. The constructor records the caret offset as the start of the range.
 * renderInlay must run before activateRendered, because only it sets the range end that the
 * deletion needs. After deleting, it stores the caret line, the time and the chain info in
 * GlobalChain, and dispose removes both the label inlay and the highlight.
 */
package com.lannonia

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Disposer
import com.intellij.ui.JBColor
import com.brameren.intellij.DeleteCompletion
import com.brameren.intellij.DocUtils
import com.brameren.intellij.binary.ChainInfo
import com.brameren.intellij.binary.GlobalChain
import com.brameren.intellij.binary.TimeStampedChainInfo
import java.awt.Color

class DeleteInlayInstance(
    private val completion: DeleteCompletion,
    private val renderedText: String,
    private val editor: Editor,
    private val chainInfo: ChainInfo
) : InlayInstance {
    /**
     * This is the caret offset at construction, where the deletion starts.
     */
    private var rangeStart: Int;
    /**
     * This is the end offset of the last matching line, and it stays null until renderInlay finds
     * a match.
     */
    private var rangeEnd: Int? = null
    /**
     * The instance starts active and becomes inactive as soon as renderInlay finds a line that
     * doesn't match.
     */
    private var active: Boolean = false

    private var highlight: RangeHighlighter? = null
    private var textInlay: Inlay<LineElementRenderer>? = null
    override fun getEditor(): Editor = editor
    override fun getChainInfo(): ChainInfo = chainInfo
    override fun isActive(): Boolean = active

    fun setActive(isActive: Boolean) {
        active = isActive
    }

    override fun dispose() {
        textInlay?.let { Disposer.dispose(it) }
        highlight?.let { getEditor().markupModel.removeHighlighter(it) }
    }

    init {
        active = true
        val caret = editor.caretModel.currentCaret
        rangeStart = caret.offset
    }


    override fun renderInlay(offset: Int) {
        val document = editor.document
        val caret = editor.caretModel.currentCaret
        val lineNumber = caret.logicalPosition.line

        for ((i, line) in completion.lines.withIndex()) {
            try {
                val followingLine = DocUtils.safeGetLine(document, lineNumber + i + 1)
                if (followingLine?.trim() != line.trim()) {
                    active= false
                    return
                } else {
                    rangeEnd = document.getLineEndOffset(lineNumber + i + 1)
                }
            } catch (e: Throwable) {
                // Stop at the first line that can't be read from the document
                break
            }
        }

        // If no line matched, because the completion had no lines or the first read failed,
        // nothing is shown.
        if (rangeEnd == null) {
            active= false
            return
        }

        displayInlay(renderedText, editor, offset)
        rangeEnd?.let { highlight = addRangeHighlight(editor, rangeStart, it) }
    }

    override fun activateRendered(editor: Editor, caret: Caret, isPartial: Boolean) {
        val document = editor.document
        WriteCommandAction.runWriteCommandAction(editor.project) {
            val lineNumber = caret.logicalPosition.line
            // The caret line is read before the deletion, and it falls back to an empty string
            // when safeGetLine returns null.
            val expectedLine = DocUtils.safeGetLine(editor.document, lineNumber) ?: ""
            // Delete the text between the ranges
            rangeEnd?.let {
                // The deletion runs inside a write command, as document edits require, and it is
                // skipped when renderInlay never set rangeEnd.
                document.deleteString(rangeStart, it)
                GlobalChain.timeStampedChainInfo =
                    TimeStampedChainInfo(
                        expectedLine,
                        System.currentTimeMillis(),
                        chainInfo
                    )
            }
        }
    }

    private fun displayInlay(line: String, editor: Editor, offset: Int) {
        if (line.isNotEmpty()) {
            val renderer = LineElementRenderer(editor, line)
            val lineInlay = editor.inlayModel.addAfterLineEndElement(
                offset, true, renderer
            )
            if (lineInlay != null) {
                // Registering the inlay ties its disposal to this instance.
                Disposer.register(this, lineInlay)
            }
            textInlay = lineInlay
        }
    }

    private fun addRangeHighlight(
        editor: Editor,
        startOffset: Int,
        endOffset: Int,
        color: Color = JBColor(
            Color(255, 0, 0, 0x26), Color(255, 0, 0, 0x26)
        )
    ): RangeHighlighter {
        val textAttributes = TextAttributes()
        textAttributes.backgroundColor = color

        // The highlight starts one past the caret offset, and LINES_IN_RANGE shades whole lines up
        // to rangeEnd, on layer 5999.
        return editor.markupModel.addRangeHighlighter(
            startOffset + 1,
            endOffset,
            5999,
            textAttributes,
            HighlighterTargetArea.LINES_IN_RANGE
        )
    }
}
