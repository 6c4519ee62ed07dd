/*
 * Draws one text completion as editor inlays and applies it when it is accepted. renderInlay
 * splits the text into lines and uses determineRendering to decide how the first line relates to
 * the text already after the caret. It then places inline, after-line-end or block inlays, each
 * registered with Disposer under this instance. It also records split and partialAvailable, and
 * activateRendered later reads split to limit a partial accept. activateRendered edits the
 * document, moves the caret and reports the accepted text to BinaryLifecycle and GlobalChain.
 */
package com.lannonia

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.util.Disposer
import com.brameren.intellij.CompletionPreview
import com.brameren.intellij.DocUtils
import com.brameren.intellij.TextCompletion
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.binary.ChainInfo
import com.brameren.intellij.binary.GlobalChain
import com.brameren.intellij.binary.Textual
import com.brameren.intellij.binary.TimeStampedChainInfo

class TextInlayInstance(
    private val editor: Editor,
    private val isActive: Boolean,
    private val chainInfo: ChainInfo,
    private val completion: TextCompletion
) : InlayInstance {
    /**
     * Inline inlay showing the part of the first line that comes before the suffix already in the
     * document.
     */
    private var beforeSuffixInlay: Inlay<*>? = null
    /**
     * Inlay for first-line text shown at the caret, past the existing suffix, or after the line
     * end in ReplaceLine mode.
     */
    private var standardSuffixInlay: Inlay<*>? = null
    private var blockInlay: Inlay<*>? = null
    private var cursorSuffix: String? = null
    /**
     * Number of characters before the caret that accept removes; for example, a dedent of 4 with
     * the caret at offset 20 starts the replacement at 16.
     */
    private val priorDelete: Int = completion.dedent.length
    /**
     * Index in the first line where the existing cursor suffix begins; it stays 0 unless
     * BeforeAndAfterSuffix finds the suffix, and partial accept uses it as its search point.
     */
    private var split: Int = 0
    /**
     * Set by renderInlay, first from whether anything follows the caret and then overridden by the
     * rendering mode.
     */
    var partialAvailable: Boolean = false
    override fun getEditor(): Editor = editor
    override fun getChainInfo(): ChainInfo = chainInfo
    override fun isActive(): Boolean = isActive

    /**
     * Disposes each inlay still held and clears its field, so a second call does nothing to them.
     * Inlays registered as Disposer children of this instance are also released when it is
     * disposed through Disposer.
     */
    override fun dispose() {
        beforeSuffixInlay?.let {
            Disposer.dispose(it)
            this.beforeSuffixInlay = null
        }
        standardSuffixInlay?.let {
            Disposer.dispose(it)
            this.standardSuffixInlay = null
        }
        blockInlay?.let {
            Disposer.dispose(it)
            this.blockInlay = null
        }
    }

    override fun renderInlay(offset: Int) {
        // The text is split on '\n' only; the first line is drawn by the caret and the remaining
        // lines go into a block below.
        val lines = asLines(completion.text)
        val firstLine = lines[0]

        val document = editor.document
        val cursorSuffix = DocUtils.getCursorSuffix(document, editor.caretModel.offset)
        // The local cursorSuffix shadows the field; partial accept starts out allowed only when
        // nothing follows the caret.
        this.partialAvailable = cursorSuffix.isNullOrEmpty()
        val instructions = determineRendering(lines, cursorSuffix.orEmpty())
        when (instructions.firstLine) {
            // A blank first line draws nothing inline, and only the block may appear.
            FirstLineRendering.None -> {
                // no op
            }
            // Used when the suffix is blank, or is missing from the line but is accepted by
            // Textual.isAllWhitespaceAndClosingParen; the whole first line is drawn at the caret.
            FirstLineRendering.SuffixOnly -> {
                partialAvailable = true
                renderStandardSuffix(firstLine, editor, offset)
            }
            // Example: first line 'foo(a, b)' with suffix ')' gives a split of 8, so 'foo(a, b' is
            // drawn before the suffix and the empty remainder is skipped.
            FirstLineRendering.BeforeAndAfterSuffix -> {
                split = instructions.suffixIndex
                // A split of 0 means the suffix opens the line, so there is no before part and
                // partial accept is turned off.
                if (split > 0) {
                    renderBeforeSuffix(firstLine, split, editor, offset)
                    partialAvailable = true
                } else {
                    partialAvailable = false
                }
                // The after part is placed at offset plus the suffix length, just past the
                // characters already in the document.
                cursorSuffix?.let {
                    this.cursorSuffix = firstLine.substring(split + it.length)
                    renderStandardSuffix(firstLine.substring(split + it.length), editor, offset + it.length)
                }
            }
            // The suffix conflicts with the line, so the caret's prefix plus the line is drawn
            // after the line end, and partial accept is turned off.
            FirstLineRendering.ReplaceLine -> {
                partialAvailable = false
                renderAfterLine(firstLine, editor, offset)
            }
        }

        // The remaining lines form one block element placed below the caret's line (showAbove
        // false) and owned by this instance through Disposer.
        if (instructions.shouldRenderBlock) {
            val blockRenderer = BlockElementRenderer(editor, lines.drop(1))
            editor.inlayModel.addBlockElement(offset, true, false, 1, blockRenderer)?.also {
                Disposer.register(this, it)
            }
        }
    }

    private fun renderStandardSuffix(firstLine: String, editor: Editor, offset: Int) {
        // Empty text is skipped, so no zero-width inlay is created.
        if (firstLine.isNotEmpty()) {
            this.standardSuffixInlay = renderInline(editor, firstLine, offset)
        }
    }

    /**
     * Passing true ties the inlay to the text before offset, and the inlay is registered under
     * this instance for disposal.
     */
    private fun renderInline(editor: Editor, before: String, offset: Int) =
        editor.inlayModel.addInlineElement(offset, true, LineElementRenderer(editor, before))?.also {
            Disposer.register(this, it)
        }

    private fun renderBeforeSuffix(firstLine: String, endIndex: Int, editor: Editor, offset: Int) {
        this.beforeSuffixInlay = renderInline(editor, firstLine.substring(0, endIndex), offset)
    }

    private fun asLines(block: String): List<String> {
        return block.split("\n")
    }

    private fun renderAfterLine(line: String, editor: Editor, offset: Int) {
        if (line.isNotEmpty()) {
            // The prefix has its leading whitespace trimmed, so the after-line copy starts at the
            // line's first non-blank character.
            val beforeCursor =
                DocUtils.getCursorPrefix(editor.document, offset)?.trimStart()
            this.standardSuffixInlay = editor.inlayModel.addAfterLineEndElement(
                offset, true, LineElementRenderer(editor, "${beforeCursor}$line")
            )?.also { Disposer.register(this, it) }
        }
    }

    /**
     * Ellipsis completions hand the caret prefix to CompletionPreview.uponEllipsisAccept and leave
     * the document unchanged. Otherwise, text from priorDelete characters before the caret is
     * deleted, up to the line end on a full accept or up to the caret on a partial one. The
     * accepted text is then inserted at that start.
     */
    override fun activateRendered(editor: Editor, caret: Caret, isPartial: Boolean) {
        val doc = editor.document
        val cursorPrefix = DocUtils.getCursorPrefix(doc, caret.offset)
        if (this.completion.isEllipsis) {
            CompletionPreview.uponEllipsisAccept(cursorPrefix)
            return
        }

        // If partial, accept up to the next word.
        val acceptedText = if (isPartial) {
            // Passes split, or the full text length when split is 0, to DocUtils.toNextWord and
            // keeps the text before the returned index.
            val wordEnd = DocUtils.toNextWord(this.completion.text, if (split > 0) split else this.completion.text.length)
            this.completion.text.substring(0, wordEnd)
        } else {
            this.completion.text
        }

        // The line end is read before any edit, so a full-accept delete covers the rest of the
        // caret's original line.
        val lineEnd = editor.document.getLineEndOffset(caret.logicalPosition.line)
        CompletionPreview.lastCompletionText = cursorPrefix + acceptedText
        // coerceAtLeast(0) keeps the start inside the document; for example, a dedent of 4 at
        // caret offset 2 starts at 0.
        val startOffset = (caret.offset - priorDelete).coerceAtLeast(0)

        // Full accept also deletes the rest of the line, since the completion text carries its own
        // suffix; partial accept deletes only the dedent before the caret.
        if (!isPartial) {
            // Full accept
            doc.deleteString(startOffset, lineEnd)
        } else {
            doc.deleteString(startOffset, caret.offset)
        }
        doc.insertString(startOffset, acceptedText)
        // Example: a start of 16 plus 10 inserted characters leaves the caret at 26.
        editor.caretModel.moveToOffset(startOffset + acceptedText.length)

        // An unknown file path is reported as an empty string.
        val curFilePath = DocUtils.getCurrentFilePath(editor) ?: ""
        BinaryLifecycle.onAcceptText(curFilePath, acceptedText)
        // The line is read after the edit, and a null line is stored as an empty string.
        val line = DocUtils.safeGetLine(doc, caret.logicalPosition.line).orEmpty()
        GlobalChain.timeStampedChainInfo = TimeStampedChainInfo(line, System.currentTimeMillis(), this.chainInfo)
    }

    /**
     * Chooses the first-line mode and whether to draw a block. The checks run in order (blank
     * first line, blank suffix, suffix missing, suffix found), so an earlier match wins; for
     * example, a suffix 'bar' that is missing from the line gives ReplaceLine.
     */
    private fun determineRendering(textLines: List<String>, cursorSuffix: String): RenderingInstructions {
        if (textLines.isEmpty()) {
            return RenderingInstructions(FirstLineRendering.None, false, 0)
        }
        val shouldRenderBlock = textLines.size > 1
        // Blankness ignores surrounding whitespace, and the block flag still applies.
        if (textLines[0].trim().isEmpty()) {
            return RenderingInstructions(FirstLineRendering.None, shouldRenderBlock, 0)
        }
        if (cursorSuffix.trim().isEmpty()) {
            return RenderingInstructions(FirstLineRendering.SuffixOnly, shouldRenderBlock, 0)
        }
        // Only the first occurrence counts; for example, the line 'a(b)(c)' with suffix ')' gives
        // 3.
        val suffixIndex = textLines[0].indexOf(cursorSuffix)
        if (suffixIndex < 0) {
            if (cursorSuffix.isNotEmpty()
                && !Textual.isAllWhitespaceAndClosingParen(cursorSuffix)
            ) {
                return RenderingInstructions(FirstLineRendering.ReplaceLine, shouldRenderBlock, 0)
            }
            return RenderingInstructions(FirstLineRendering.SuffixOnly, shouldRenderBlock, 0)
        }
        return RenderingInstructions(FirstLineRendering.BeforeAndAfterSuffix, shouldRenderBlock, suffixIndex)
    }
}
