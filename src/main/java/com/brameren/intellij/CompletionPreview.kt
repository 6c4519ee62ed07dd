/*
 * Shows inline suggestion previews in the editor. A request stores the editor and context, and
 * pollOnce then asks BinaryLifecycle for the current state. It turns a jump, delete, skip or text
 * result into one inlay instance. A background thread ticks every 25 ms and, while wantsPolling is
 * set, posts pollOnce to the application thread, so a result that is not ready keeps being
 * requested for up to five seconds after the last request. Only one inlay is held at a time, and
 * every render is deferred with invokeLater and re-checks that the context still matches the
 * editor.
 */
package com.brameren.intellij

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.lannonia.DeleteInlayInstance
import com.lannonia.InlayInstance
import com.lannonia.JumpInlayInstance
import com.lannonia.TextInlayInstance
import com.brameren.intellij.authentication.StatusManager
import com.brameren.intellij.authentication.BramerenSettingsState
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.binary.ChainInfo
import com.brameren.intellij.binary.ChainKind
import com.brameren.intellij.binary.GlobalChain
import com.brameren.intellij.listeners.BramerenFocusListener
import kotlin.concurrent.thread

object CompletionPreview {
    /**
     * The one inlay currently shown. It is replaced only in renderWithInlay and cleared only in
     * disposeInlay, so the insert and isActive methods always act on the latest render.
     */
    private var inlayInstance: InlayInstance? = null
    private const val MAX_LINES = 10
    /**
     * Written by pollOnce and uponEllipsisAccept and read by the background thread. A jump, delete
     * or skip result clears it, and a text result leaves it on only if it is incomplete.
     */
    private var wantsPolling = false
    var activeEditor: Editor? = null
    private var activeContext: CompletionContext? = null
    /**
     * Epoch milliseconds of the last provideInlineCompletionItems call. pollOnce stops polling
     * once the current time is more than 5000 ms past it.
     */
    private var lastProvideTime: Long = 0

    /**
     * Runs on first access of the object and loops for the life of the process. Each tick only
     * posts pollOnce to the application queue, so the query work itself runs there and not on this
     * thread.
     */
    init {
        thread {
            while (true) {
                Thread.sleep(25)
                if (wantsPolling) {
                    ApplicationManager.getApplication().invokeLater { pollOnce() }
                }
            }
        }
    }

    /**
     * The old inlay and context are cleared before the new ones are stored, so a stale preview
     * cannot be accepted at the new position. The immediate pollOnce avoids waiting for the next
     * 25 ms tick.
     */
    fun provideInlineCompletionItems(editor: Editor, context: CompletionContext) {
        removeDisplay()
        activeEditor = editor
        activeContext = context
        lastProvideTime = System.currentTimeMillis()

        pollOnce()
    }

    private fun pollOnce() {
        // Stop polling once the last request is older than five seconds
        if (System.currentTimeMillis() - lastProvideTime > 5000) {
            wantsPolling = false
            return
        }
        // The setting is read again on every poll and forwarded to BinaryLifecycle before the
        // early return, so the binary learns of a disable even when no query is made.
        val isEnabled = BramerenSettingsState.getInstance().isEnabled(BramerenFocusListener.currentLanguage)
        BinaryLifecycle.setDisabledByExtension(!isEnabled)
        if (!isEnabled) {
            return
        }
        // Polling is switched on before the checks below, so any early return (no context, null
        // line data, no file or state id) is retried on the next tick.
        wantsPolling = true

        val editor = activeEditor
        val context = activeContext

        if (
                editor == null || context == null ||
                !context.matches(editor)) {
            return
        }
        val offset = context.caretOffset
        StatusManager.showActivationMessage()

        val document = editor.document
        val currentLine = DocUtils.getCursorPrefix(document, offset) ?: return

        val nextLine = DocUtils.getCursorSuffix(document, offset) ?: return

        val end = DocUtils.getEndOfLine(document, offset) ?: return
        // prefix covers everything before the caret, while suffix starts at the end-of-line offset
        // from getEndOfLine. The rest of the caret's line therefore reaches the query only through
        // nextLine.
        val prefix = document.getText(TextRange.create(0, offset))

        val timestamp = System.currentTimeMillis()
        val suffix = document.getText(TextRange.create(end, document.textLength))
        val application = ApplicationManager.getApplication()

        val currentLineNumber =  document.getLineNumber(offset)
        val getLine = fun(index: Int): String { return DocUtils.safeGetLine(document, currentLineNumber + index + 1) ?: ""}
        val chain = GlobalChain.timeStampedChainInfo
        var info: ChainInfo? = null
        // Chain info from an earlier suggestion is passed on only if it is less than 1000 ms old
        // and its expected line equals the current line after trimming. Otherwise info stays null.
        if (chain != null) {
            val now = System.currentTimeMillis()
            if (chain.timestamp + 1000 > now && chain.expectedLine.trim() == currentLine.trim()) {
                info = chain.chainInfo
            }
        }
        val current = FileDocumentManager.getInstance().getFile(document) ?: return
        // If the document has no file or submitQuery yields no id, the poll ends with polling
        // still on.
        val newStateId = BinaryLifecycle.submitQuery(editor, current) ?: return
        try {

            val completion = BinaryLifecycle.checkCurrentState(
                    prefix, currentLine, nextLine, timestamp, false,
                    getLine, newStateId, info)
            if (completion is JumpCompletion) {
                if (!BramerenSettingsState.getInstance().enableJumpSuggestions) {
                    return
                }
                val chainInfo = ChainInfo(completion.completionIndex, completion.sourceStateId, true, ChainKind.JUMP)
                val description = completion.verify
                // A verify text that still has a newline after trimming drops the jump suggestion
                // completely.
                if (description != null && description.trim().indexOf('\n') != -1) {
                    return
                }
                // Line numbers are shown one-based. A target lineNumber of 41 in this file shows "
                // → 42", and in another file the label becomes " → name:42" with the shared path
                // prefix stripped.
                var text = if (completion.fileName == current.path) {
                    " → "+ (completion.lineNumber + 1)
                } else {
                    val name = DocUtils.stripMatchingPrefix(completion.fileName, current.path)
                    " → $name:${completion.lineNumber + 1}"
                }
                val jumpOffset = seekJumpOffset(editor, completion.fileName, completion.lineNumber, description)
                if (jumpOffset != null) {
                    if (jumpOffset == 0) {
                        return
                    } else if (jumpOffset > 0) {
                        text = " ↓ $jumpOffset → ${completion.lineNumber + 1}"
                    } else {
                        text = " ↑ ${-jumpOffset} → ${completion.lineNumber + 1}"
                    }
                }
                if (description != null && description.isNotEmpty()) {
                    text += "> ${description.trim()}"
                }

                // A jump result stops polling here, before it is rendered, so later ticks cannot
                // replace it.
                wantsPolling = false

                application.invokeLater {
                    if (context.matches(editor)) {
                        val instance = JumpInlayInstance(completion, text, completion.precede, completion.follow, editor, chainInfo)
                        renderWithInlay(offset, instance)
                    }
                }
            } else if (completion is DeleteCompletion) {
                if (!BramerenSettingsState.getInstance().enableDeleteSuggestions) {
                    return
                }
                val chainInfo = ChainInfo(completion.completionIndex, completion.sourceStateId, false, ChainKind.DELETE)
                // The label counts the lines to delete; three lines give " ⌦ 3".
                val text = " ⌦ ${completion.lines.size}"
                println("deleteCompletion: $text")
                val instance = DeleteInlayInstance(completion, text, editor, chainInfo)

                wantsPolling = false

                ApplicationManager.getApplication().invokeLater {
                    if (context.matches(editor)) {
                        renderWithInlay(offset, instance)
                    }
                }
            } else if (completion is SkipCompletion) {
                if (!BramerenSettingsState.getInstance().enableJumpSuggestions) {
                    return
                }
                val skippedLines = completion.n

                val chainInfo = ChainInfo(completion.completionIndex, completion.sourceStateId, false, ChainKind.SKIP)

                wantsPolling = false

                application.invokeLater {
                    if (context.matches(editor)) {
                        val instance = JumpInlayInstance(
                                JumpCompletion(
                                        current.path,
                                        (currentLineNumber + skippedLines).coerceAtMost(document.lineCount - 1),
                                        sourceStateId = completion.sourceStateId,
                                        completionIndex = completion.completionIndex
                                ),
                                "↓ $skippedLines",
                                null,
                                null,
                                editor,
                                chainInfo
                        )
                        renderWithInlay(offset, instance)
                    }
                }
            } else if (completion is TextCompletion) {
                val fullText = completion.text
                // completionIndex is lowered by one only when truncation actually shortened the
                // text, and a null index stays null.
                completion.text = limitLines(completion.text, MAX_LINES)
                if (completion.text != fullText) {
                    completion.completionIndex = completion.completionIndex?.minus(1)
                }
                // Text that repeats lines already after the caret's line is trimmed away, and then
                // trailing whitespace is removed. An empty result shows nothing.
                completion.text = trimMatchingSuffixWithLinePrefix(currentLine, completion.text, suffix)
                completion.text = completion.text.trimEnd()
                val chainInfo = ChainInfo(completion.completionIndex, completion.sourceStateId, false, ChainKind.TEXT)

                if (completion.text.isEmpty()) {
                    return
                }

                // dedent must end the typed line. The leading characters it shares with the text
                // are then removed from both; for example, dedent "  " and text "  foo" become ""
                // and "foo".
                if (!currentLine.endsWith(completion.dedent)) {
                    return
                }

                while(completion.dedent.isNotEmpty() && completion.text.isNotEmpty() && completion.dedent[0] == completion.text[0]) {
                    completion.dedent = completion.dedent.substring(1)
                    completion.text = completion.text.substring(1)
                }

                wantsPolling = completion.isIncomplete

                application.invokeLater {
                    if (context.matches(editor)) {
                        val instance: TextInlayInstance
                        // lastCompletionText is read when the lambda runs, so an ellipsis accepted
                        // in the meantime already counts.
                        if (shouldUseEllipsisSuppression(currentLine, completion.text, lastCompletionText)) {
                            val ellipsis = TextCompletion(" ...", "", false, true, null, 0, 0)
                            instance = TextInlayInstance(editor,
                                    shouldCompletionBeActive(
                                            editor,
                                            offset,
                                            ellipsis,
                                            currentLine),
                                    chainInfo, ellipsis)
                        } else {
                            instance = TextInlayInstance(editor,
                                    shouldCompletionBeActive(editor, offset, completion, currentLine),
                                    chainInfo, completion)
                        }

                        renderWithInlay(offset, instance)
                    }
                }
            }
        } catch(err: Throwable) {
            println("Error with checkCurrentState: $err")
        }
    }

    /**
     * Both insert methods do nothing when no inlay is shown.
     */
    fun insertDisplayedCompletion(editor: Editor, caret: Caret) {
        inlayInstance?.activateRendered(editor, caret)
    }
    fun insertPartialCompletion(editor: Editor, caret: Caret) {
        inlayInstance?.activateRendered(editor, caret, isPartial=true)
    }

    var inlineAvailable = true
    var lastCompletionText: String? = null
    /**
     * Records the line before the cursor when an ellipsis is accepted and restarts polling.
     * shouldUseEllipsisSuppression then compares the next line against it.
     */
    fun uponEllipsisAccept(lineBeforeCursor: String?) {
        lastCompletionText = lineBeforeCursor
        wantsPolling = true
    }

    private fun renderWithInlay(offset: Int, instance: InlayInstance) {
        // The previous inlay is disposed before the new one is stored, so at most one is rendered.
        disposeInlay()

        inlayInstance = instance
        inlayInstance?.renderInlay(offset)
    }

    /**
     * Returns true if ellipsis behavior should be used instead of
     * the desired completion.
     *
     * The heuristic should:
     *  - allow other multiline completions to go through
     *  - suppress ellipses if they had been previously accepted
     *  - delay ellipses if they had not been previously accepted
     */
    private fun shouldUseEllipsisSuppression(
            currentLine: String,
            desiredCompletion: String,
            prevCompletion: String?): Boolean {
        if (!desiredCompletion.contains("\n")) { return false }

        if (prevCompletion == null) { return true }

        var prev = prevCompletion

        // Only the last line of the earlier text is compared. For example, with prev "a\n  foo("
        // and current line "foo(", the trimmed lines are equal, so the real completion is shown.
        val newLine = prev.lastIndexOf('\n')
        if (newLine != -1) {
            prev = prev.substring(newLine + 1)
        }

        return currentLine.trim() != prev.trim()
    }

    private fun shouldCompletionBeActive(editor: Editor, offset: Int, completion: TextCompletion, currentLine: String): Boolean {
        if (completion.isEllipsis) {
            return true
        }

        // A completion that starts with whitespace is inactive only when the typed line is blank
        // and its first line holds visible text. For example, "  x" on an empty line is inactive,
        // while "\n  x" is active.
        if (completion.text.isNotEmpty() && completion.text[0].isWhitespace()) {
            if (currentLine.trim().isNotEmpty()) {
                return true
            } else if (trimToFirstNewline(completion.text).trim().isEmpty()) {
                return true
            }
            return false
        } else {
            return true
        }
    }

    /**
     * activeContext is cleared here, so later polls return early until a new request arrives.
     * activeEditor is kept.
     */
    fun removeDisplay() {
        disposeInlay()
        activeContext = null
    }

    private fun disposeInlay() {
        inlayInstance?.let { Disposer.dispose(it) }
        inlayInstance = null
    }

    fun isActive(): Boolean {
        return inlayInstance?.isActive() ?: false
    }

    fun isPartialActive(): Boolean {
        val inlay = inlayInstance ?: return false
        if (inlay is TextInlayInstance) {
            return inlay.isActive() && inlay.partialAvailable
        }
        return false
    }

    /**
     * Returns lineNumber minus the caret's line only when the file is the same and that line's
     * trimmed text equals verify. A null verify always gives null, and a line out of range throws
     * and yields null.
     */
    private fun seekJumpOffset(editor: Editor, fileName: String, lineNumber: Int, verify: String?): Int? {
        val document = editor.document
        val currentPath = FileDocumentManager.getInstance().getFile(document)?.path
        if (currentPath != fileName) {
            return null
        }
        val current = editor.caretModel.logicalPosition.line
        val offset = lineNumber - current
        try {
            val text = document.getText(TextRange(document.getLineStartOffset(current + offset), document.getLineEndOffset(current + offset)))
            if (verify != null && text.trim() == verify.trim()) {
                return offset
            }
        } catch (e: Exception) {}
        return null
    }

    // Cuts the completion before the newline that would exceed maxLines
    private fun limitLines(completion: String, maxLines: Int): String {
        // With maxLines 10 and twelve newlines, the cut falls at the 11th newline, which leaves
        // eleven lines and ten newlines.
        var numNewLines = 0
        for (i in 0 until completion.length) {
            if (completion[i] == '\n') {
                numNewLines++
            }
            if (numNewLines > maxLines) {
                return completion.substring(0, i)
            }
        }
        return completion
    }

    private fun trimMatchingSuffixWithLinePrefix(linePrefix: String, completion: String, suffix: String): String {
        // The line prefix is prepended so the first completion line is compared as a full line
        // against the suffix lines. If trimming leaves less than the prefix or only whitespace,
        // the first line of the untrimmed completion is returned instead.
        var completionVar = linePrefix + completion
        completionVar = trimMatchingSuffix(completionVar, suffix)
        val result = if (completionVar.length >= linePrefix.length) {
            completionVar.substring(linePrefix.length)
        } else {
            ""
        }
        if (result.trim().isEmpty()) {
            return trimToFirstNewline(completion)
        }
        return result
    }

    private fun trimToFirstNewline(s: String): String {
        val i = s.indexOf('\n')
        if (i == -1) {
            return s
        }
        return s.substring(0, i)
    }

    // Drops the trailing completion lines that already appear at the start of the suffix
    private fun trimMatchingSuffix(completion: String, suffix: String): String {
        // For completion "a\nb\nc" and suffix "b\nc\nd", extent is 1, so the result is "a". When
        // nothing matches, extent is the line count, and only trailing blank lines are dropped.
        val completionSpans = lineSpans(completion)
        val suffixSpans = lineSpans(suffix)
        val completionLines = completionSpans.map { completion.substring(it.first, it.second) }
        val suffixLines = suffixSpans.map { suffix.substring(it.first, it.second) }
        val extent = trimMatchingSuffixLines(completionLines, suffixLines)
        return if (extent == 0) {
            ""
        } else {
            completion.substring(0, completionSpans[extent - 1].second)
        }
    }

    private fun trimMatchingSuffixLines(completion: List<String>, suffix: List<String>): Int {
        // The smallest i wins, so the longest matching tail is removed. The slice is never empty,
        // because i is always below the size.
        for (i in 0 until completion.size) {
            if (startsWith(suffix, completion.slice(i until completion.size))) {
                return i
            }
        }
        return completion.size
    }

    private fun startsWith(body: List<String>, candidate: List<String>): Boolean {
        for (i in 0 until candidate.size) {
            if (i >= body.size || body[i] != candidate[i]) {
                return false
            }
        }
        return true
    }

    // Start and end offsets of every non-blank line
    private fun lineSpans(s: String): List<Pair<Int, Int>> {
        val spans = ArrayList<Pair<Int, Int>>()
        var start = 0
        // The inclusive range treats the end of the string as a final newline, so a last line
        // without "\n" is still counted. For example, "x\n\n y" gives (0,1) and (3,5).
        for (i in 0..s.length) {
            if (i == s.length || s[i] == '\n') {
                if (s.substring(start, i).trim().isNotEmpty()) {
                    spans.add(Pair(start, i))
                }
                start = i + 1
            }
        }
        return spans
    }
}
