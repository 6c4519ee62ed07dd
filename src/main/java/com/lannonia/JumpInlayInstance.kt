/*
 * Shows a jump suggestion as text at the end of a line plus a tinted line, and on activation moves
 * the caret to the jump target, opening or creating that file if needed. renderInlay has to run
 * first: it locates the target line again by matching the expected neighbouring lines and keeps
 * the result in realignedNumber, which activateRendered later reads. A failed match turns the
 * instance inactive. activateRendered then records the landing line in GlobalChain and queues a
 * BinaryLifecycle update, while dispose removes the inlay and the highlight.
 */
package com.lannonia

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.brameren.intellij.DocUtils
import com.brameren.intellij.JumpCompletion
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.binary.ChainInfo
import com.brameren.intellij.binary.GlobalChain
import com.brameren.intellij.binary.OnChangeOrigin
import com.brameren.intellij.binary.TimeStampedChainInfo

import java.awt.Color
import kotlin.math.abs

class JumpInlayInstance(
    private val completion: JumpCompletion,
    private val renderedText: String,
    private val precede: List<String>?,
    private val follow: List<String>?,
    private val editor: Editor,
    private val chainInfo: ChainInfo,
) : InlayInstance {
    private var textInlay: Inlay<LineElementRenderer>? = null
    /**
     * Zero-based line to jump to. It is set by renderInlay, or by activateRendered when there is
     * no context. It stays null when realignment fails, because renderInlay returns before
     * assigning it.
     */
    private var realignedNumber: Int? = null
    private var highlight: RangeHighlighter? = null

    private var active: Boolean = true
    override fun getEditor(): Editor = editor
    override fun getChainInfo(): ChainInfo = chainInfo

    override fun isActive(): Boolean {
        return active
    }

    fun setActive(isActive: Boolean) {
        active = isActive
    }

    override fun dispose() {
        // The inlay is also registered with this instance as its parent, so it is released along
        // with it. The highlighter must be removed by hand.
        textInlay?.let { Disposer.dispose(it) }
        highlight?.let { editor.markupModel.removeHighlighter(it) }
    }

    override fun renderInlay(offset: Int) {
        // Realigns the jump if necessary
        realignedNumber = if (precede != null && follow != null && completion.isCreateFile != true) {
            val file: VirtualFile =
                DocUtils.fullPathToFile(completion.fileName) ?: return
            val doc: Document =
                FileDocumentManager.getInstance().getDocument(file) ?: return

            // A null result means the verify line matched at none of the 41 shifts.
            realignJump(doc, completion.lineNumber, completion.verify, precede, follow) ?: run {
                setActive(false)
                return
            }
        } else if (completion.isCreateFile == true) {
            0
        } else {
            null
        }

        // Shows the inlay
        displayInlay(renderedText, editor, offset)
        // Shows the line highlight
        val vf =
            FileDocumentManager.getInstance().getFile(editor.document) ?: return
        if (completion.fileName == vf.path) {
            // Example: lineNumber 10 without realignment gives 11. A realigned 11 gives 12.
            // Capping at lineCount - 1 keeps the offset lookups inside the document.
            val lineNumberToShow = (realignedNumber ?: completion.lineNumber) + 1
            highlight = addLineHighlight(editor, lineNumberToShow.coerceAtMost(editor.document.lineCount - 1))
        }
    }

    override fun activateRendered(editor: Editor, caret: Caret, isPartial: Boolean) {
        val project = editor.project ?: return
        val vf =
            FileDocumentManager.getInstance().getFile(editor.document) ?: return

        val targetFile: VirtualFile
        // A matching name reuses the current file. Otherwise the file is created first when
        // required, and a failed creation abandons the jump.
        if (completion.fileName == vf.name) {
            targetFile = vf
        } else {
            val actualFileName = completion.fileName
            if (completion.isCreateFile == true) {
                if (!DocUtils.createFile(project, actualFileName)) return
            }
            targetFile = DocUtils.fullPathToFile(actualFileName) ?: return
        }

        // No context at all means the stored line is used as it stands. A null with context
        // present means renderInlay failed to realign, so the jump is disabled.
        if (realignedNumber == null && precede == null && follow == null) {
            realignedNumber = completion.lineNumber
        } else if (realignedNumber == null) {
            // This means that we couldn't realign the jump.
            setActive(false)
            return
        }

        val lineNumberNonNull = realignedNumber ?: return

        // Need to open editor for new file
        val fileEditorManager =
            FileEditorManager.getInstance(project)
        if (!targetFile.equals(vf)) {
            // Only a different file needs a new editor. The selected editor below is then taken to
            // be the one just opened.
            fileEditorManager.openTextEditor(
                OpenFileDescriptor(
                    project,
                    targetFile,
                    0,
                    0
                ), true
            )
        }
        // Grabs the recently-opened editor, falling back to the passed-in one
        val targetEditor = fileEditorManager.selectedTextEditor ?: editor

        val lineStartOffset =
            targetEditor.document.getLineStartOffset(lineNumberNonNull)
        val lineEndOffset =
            targetEditor.document.getLineEndOffset(lineNumberNonNull)
        val targetPos = LogicalPosition(lineNumberNonNull, 0)

        // Column = line length, so the caret lands at the end of the target line. For example,
        // offsets 40..52 give column 12.
        targetEditor.caretModel.moveToLogicalPosition(
            LogicalPosition(
                lineNumberNonNull,
                lineEndOffset - lineStartOffset,
            )
        )

        // Scrolls to the jump target if necessary
        val scrollingModel = targetEditor.scrollingModel
        val visibleArea = scrollingModel.visibleArea
        val targetPoint = targetEditor.logicalPositionToXY(targetPos)
        // Only the start of the line is tested. When it is already on screen, the view is left
        // unscrolled.
        if (!visibleArea.contains(targetPoint)) {
            targetEditor.scrollingModel.scrollTo(targetPos, ScrollType.CENTER)
        }

        // Stores the target line together with the chain info
        val lineText = DocUtils.safeGetLine(targetEditor.document, lineNumberNonNull)?: ""
        // A line that cannot be read is stored as an empty string.
        GlobalChain.timeStampedChainInfo =
            TimeStampedChainInfo(
                lineText,
                System.currentTimeMillis(),
                chainInfo,
            )

        // Queued on the event thread, so the update runs after the caret move and editor opening
        // above have been processed.
        ApplicationManager.getApplication().invokeLater {
            BinaryLifecycle.onUpdate(targetEditor, OnChangeOrigin.CARET_LISTENER, true)
        }
    }

    private fun realignJump(
        doc: Document,
        lineNumber: Int,
        verify: String?,
        precede: List<String>,
        follow: List<String>
    ): Int? {
        val maxDiff = 20
        var bestDiff: Int? = null
        var bestNumAddMatches: Int? = null
        // Tries every shift from -20 to +20 around lineNumber and scores each by how many context
        // lines match in a row outward from the candidate line.
        for (diff in -maxDiff..maxDiff) {
            fun getLine(i: Int): String? =
                DocUtils.safeGetLine(doc, lineNumber + i + diff)

            // When verify is given, the candidate line itself must equal it after trimming, or the
            // shift is skipped entirely.
            if (verify != null && getLine(0)?.trim() != verify.trim()) {
                continue
            }

            var numAddMatches = 0
            for (i in precede.indices) {
                val line = getLine(-1 - i)
                if (line?.trim() != precede[precede.size - 1 - i].trim()) {
                    break
                }
                numAddMatches++
            }

            for (i in follow.indices) {
                val line = getLine(1 + i)
                if (line?.trim() != follow[i].trim()) {
                    break
                }
                numAddMatches++
            }

            // A higher score wins; on a tie the shift nearest to the given line is kept.
            if (bestNumAddMatches == null || numAddMatches > bestNumAddMatches ||
                (numAddMatches == bestNumAddMatches && abs(diff) < abs(bestDiff!!))) {
                bestDiff = diff
                bestNumAddMatches = numAddMatches
            }
        }

        if (bestDiff == null) {
            return null
        }

        // Example: lineNumber 10 with best diff 2 gives 11. The result is never below 0.
        return (lineNumber + bestDiff - 1).coerceAtLeast(0)
    }

    private fun displayInlay(line: String, editor: Editor, offset: Int) {
        // Empty text adds no inlay, and textInlay keeps its previous value.
        if (line.isNotEmpty()) {
            val inlay = editor.inlayModel
                .addAfterLineEndElement(offset, true, LineElementRenderer(editor, line))
            inlay?.let { Disposer.register(this, it) }
            textInlay = inlay
        }
    }

    /**
     * Add a full-length highlight of `color` to line `lineNumber`
     */
    private fun addLineHighlight(
        editor: Editor,
        lineNumber: Int,
        color: Color = JBColor(Color(98, 139, 177, 31), Color(98, 139, 177, 31))
    ): RangeHighlighter {
        val doc = editor.document
        val lineStartOffset = doc.getLineStartOffset(lineNumber)
        val lineEndOffset = doc.getLineEndOffset(lineNumber)
        val highlightAttributes = TextAttributes().apply { backgroundColor = color }
        // LINES_IN_RANGE tints the whole line width, not just its characters. The same colour is
        // used for light and dark themes.
        return editor.markupModel.addRangeHighlighter(
            lineStartOffset,
            lineEndOffset,
            5999,
            highlightAttributes,
            HighlighterTargetArea.LINES_IN_RANGE
        )
    }
}
