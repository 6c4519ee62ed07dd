/*
 * Hosts the chat webview in an embedded JCEF browser and connects its JSON messages to the IDE's
 * editors and to BinaryLifecycle. Messages from the page arrive through a JBCefJSQuery channel
 * that load() injects into the HTML as editorChannel. They are decoded by their "command" field
 * and then handled on the UI thread. Most replies go through queueMessage, which buffers up to 20
 * messages and sends a Ping; the buffer is flushed through postMessage only when the page answers
 * with Pong, while auth-token and chat-config responses are posted straight away. Edit, open-file
 * and can-apply requests share findRange, which locates quoted text near its expected lines before
 * the code selects, moves to or replaces it.
 */
package com.brameren.intellij.chat

import com.intellij.ide.BrowserUtil
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.jcef.JBCefBrowserBuilder
import com.intellij.ui.jcef.JBCefJSQuery
import com.intellij.util.ui.UIUtil
import com.brameren.intellij.DocUtils
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.notifications.BramerenNotification
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * One instance owns one browser and its query channel; dispose() releases the browser.
 */
class ChatWindowInstance(val project: Project) : Disposable {
    private val browser = JBCefBrowserBuilder().build()
    /**
     * Bound to browser so that the script it injects in load() calls back into the handler
     * registered in init.
     */
    private val queryMessenger = JBCefJSQuery.create(browser)
    /**
     * Set to true in init right after load is launched, and back to false by reload.
     */
    private val browserLoadedState = MutableStateFlow(false)

    /**
     * Decoder for incoming messages: "command" names the WebviewIncomingMessage subtype, and extra
     * fields sent by the page are ignored rather than failing the decode.
     */
    private val commandDiscriminatorJson = Json {
        classDiscriminator = "command"
        ignoreUnknownKeys = true
    }

    /**
     * Encoder for outgoing messages; encodeDefaults keeps fields left at their default values in
     * the JSON the page receives.
     */
    private val serializer = Json {
        classDiscriminator = "command"
        encodeDefaults = true
    }

    /**
     * Every read and write of messages happens inside synchronized(messageLock), both in
     * queueMessage and in the Pong flush.
     */
    private val messageLock = Object()
    /**
     * Outgoing messages waiting for the page's Pong, oldest first; queueMessage never lets it grow
     * past 20.
     */
    private var messages = ArrayDeque<WebviewMessage>()

    init {
        // load runs on the IO dispatcher, so init does not wait for it and the following lines run
        // before the HTML is loaded.
        CoroutineScope(Dispatchers.IO).launch {
            load()
        }
        browserLoadedState.value = true

        queryMessenger.addHandler { msg ->
            try {
                // The JSON string is whatever the page passed to editorChannel.postMessage; its
                // "command" field selects the subtype.
                val message = commandDiscriminatorJson.decodeFromString<WebviewIncomingMessage>(msg)
                // Handling is moved onto the UI thread, where the editor, document and clipboard
                // calls in handleIncomingMessage are made.
                ApplicationManager.getApplication().invokeLater {
                    handleIncomingMessage(message)
                }
            } catch (e: Exception) {
                // A message that fails to decode is printed and dropped; the page gets no error
                // back.
                println("Error parsing message: ${e.message}")
            }
            // Returning null sends no response through the query; replies go back separately
            // through postMessage or queueMessage.
            null
        }
    }

    val content: JComponent
        get() = browser.component

    /**
     * Dispatches on the message subtype; a subtype with no branch here is ignored.
     * drainProcessStdout is called before every message.
     */
    private fun handleIncomingMessage(message: WebviewIncomingMessage) {
        BinaryLifecycle.drainProcessStdout()
        if (message is WebviewIncomingMessage.SetApiKeyRequest) {
            BinaryLifecycle.setApiKey(message.apiKey, message.provider)
        } else if (message is WebviewIncomingMessage.ChatViewConfigRequest) {
            BinaryLifecycle.chatViewConfigRequest()
        } else if (message is WebviewIncomingMessage.Pong) {
            // Flushes the whole buffer in order under the lock, so messages queued while the flush
            // runs wait for the next Pong.
            synchronized(messageLock) {
                while (messages.isNotEmpty()) {
                    val msg = messages.removeFirstOrNull()
                    if (msg != null) {
                        postMessage(msg)
                    }
                }
            }
        } else if (message is WebviewIncomingMessage.AuthTokenRequest) {
            BinaryLifecycle.sendAuthTokenRequest()
        } else if (message is WebviewIncomingMessage.OpenLoginPage) {
            BrowserUtil.browse(message.activateUrl)
        } else if (message is WebviewIncomingMessage.ThemeKindRequest) {
            // The theme kind reply is always 0, whatever the IDE theme is.
            queueMessage(WebviewMessage.ThemeKindResponse(0))
        } else if (message is WebviewIncomingMessage.ApplyEditMessage) {
            applyEdit(message)
        } else if (message is WebviewIncomingMessage.TrackedFilesContent) {
            val filePaths = message.trackedFiles
            val fileContents = filePaths.mapNotNull { filePath ->
                try {
                    val virtualFile = VirtualFileManager.getInstance().findFileByUrl("file://$filePath")
                    if (virtualFile != null && !virtualFile.isDirectory) {
                        val document = FileDocumentManager.getInstance().getDocument(virtualFile)
                        if (document == null) return@mapNotNull null
                        AttachedFile(
                            path = filePath,
                            contents = document.text,
                            null,
                        )
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            // The reply is sent even when no file could be read, in which case trackedFiles is
            // empty.
            val outMessage = WebviewMessage.TrackedFilesContentResponse(
                trackedFiles = fileContents,
                type = "trackedFilesContentResponse"
            )
            queueMessage(outMessage)
        } else if (message is WebviewIncomingMessage.OpenFileMessage) {
            openFile(message)
        } else if (message is WebviewIncomingMessage.CurrentFileRequest) {
            val fileEditorManager = FileEditorManager.getInstance(project)
            // With no selected file, or no document for it, nothing is sent back to the page.
            val selectedFile = fileEditorManager.selectedFiles.firstOrNull() ?: return
            val filePath = selectedFile.path
            val fileDocumentManager = FileDocumentManager.getInstance()
            val document = fileDocumentManager.getDocument(selectedFile) ?: return
            val text = document.text
            val outMessage = WebviewMessage.CurrentFile(
                filePath = filePath,
                fileContents = text,
                null,
            )
            queueMessage(outMessage)
        } else if (message is WebviewIncomingMessage.CanApplyEditRequest) {
            val editRequest = message.editRequest
            // If the file, its document or the trigger's lineSpan is missing, the request gets no
            // reply at all rather than a false one.
            val virtualFile = VirtualFileManager.getInstance().findFileByUrl("file://${editRequest.trigger.path}")
            if (virtualFile == null || virtualFile.isDirectory) {
                return
            }
            val document = FileDocumentManager.getInstance().getDocument(virtualFile) ?: return
            val lineSpan = editRequest.trigger.lineSpan ?: return
            // canApplyEdit is true when findRange locates the trigger text either at the given
            // lines or within the nearby search; responseId echoes the request so the page can
            // match the reply.
            val range = findRange(document, lineSpan.start, lineSpan.end, editRequest.trigger.contents)
            val response = WebviewMessage.CanApplyEditResponse(
                id = editRequest.id,
                canApplyEdit = range != null,
                responseId = message.requestId
            )
            queueMessage(response)
        } else if (message is WebviewIncomingMessage.CopyToClipboard) {
            copyToClipboard(message.text)
        } else if (message is WebviewIncomingMessage.Logout) {
            BinaryLifecycle.logout()
        } else if (message is WebviewIncomingMessage.UseFreeVersion) {
            BinaryLifecycle.useFreeVersion(project)
        }
    }

    /**
     * Sends one message immediately by running window.postMessage in the page, with the JSON
     * inlined as an object literal; it does not touch the queue.
     */
    private fun postMessage(message: WebviewMessage) {
        val messageJson = serializer.encodeToString(WebviewMessage.serializer(), message)
        val sendMessageScript = """
            window.postMessage( $messageJson, '*');
        """.trimIndent()
        browser.cefBrowser.executeJavaScript(sendMessageScript, "", 0)
    }

    /**
     * Buffers the message and pings the page; the message is delivered only after the page answers
     * with Pong, which drains the buffer in handleIncomingMessage.
     */
    fun queueMessage(message: WebviewMessage) {
        BinaryLifecycle.drainProcessStdout()

        synchronized(messageLock) {
            // Drops the oldest entries until there is room, so with 20 pending and one more
            // queued, the first one is discarded and 20 remain.
            while (messages.size >= 20) {
                messages.removeFirstOrNull()
            }
            messages.add(message)
        }

        // Encoded with the decoder's settings, which leave out default values, unlike
        // postMessage's serializer.
        val pingJson = commandDiscriminatorJson.encodeToString(WebviewMessage.serializer(), WebviewMessage.Ping)
        val sendMessageScript = """
            window.postMessage($pingJson, '*');
        """.trimIndent()
        browser.cefBrowser.executeJavaScript(sendMessageScript, "", 0)
    }

    /**
     * Posted directly, so this reply does not wait for a Ping/Pong round trip.
     */
    fun authTokenResponse(key: String, activateUrl: String, userHomeDir: String) {
        val message = WebviewMessage.AuthTokenResponse(
            authToken = key,
            activateUrl = activateUrl,
            userHomeDir = userHomeDir,
        )
        postMessage(message)
    }

    /**
     * Also posted directly, bypassing the queue.
     */
    fun chatViewConfigResponse(openAI: String?, anthropic: String?) {
        val message = WebviewMessage.ChatViewConfigResponse(
            openAI = openAI,
            anthropic = anthropic,
        )
        postMessage(message)
    }

    /**
     * Expects six hex digits with or without a leading '#'.
     */
    private fun getLinkColor(backgroundHex: String): String {
        // Parse background color and calculate luminance
        val rgb = backgroundHex.removePrefix("#").toLong(16)
        val r = ((rgb shr 16) and 0xFF) / 255.0
        val g = ((rgb shr 8) and 0xFF) / 255.0
        val b = (rgb and 0xFF) / 255.0
        // Weighted luminance from 0 to 1. For example, "2B2B2B" gives 43/255 ≈ 0.17 for each
        // channel, so luminance ≈ 0.17 and the link color is orange; "FFFFFF" gives 1.0 and blue.
        val luminance = 0.2126 * r + 0.7152 * g + 0.0722 * b

        // Return appropriate link color based on background brightness
        return when {
            luminance > 0.5 -> "#0000FF" // Blue for light backgrounds
            else -> "#FFA500" // Orange for dark backgrounds
        }
    }

    /**
     * Builds the page from the current IDE theme colors and editor font size, and inlines the chat
     * bundle. Calling it again replaces the page and clears any page-side state.
     */
    fun load() {
        val nonce = getNonce()
        // Get JetBrains editor settings
        val fontFamily = UIUtil.getTreeFont().family
        val editorColorsScheme = EditorColorsManager.getInstance().globalScheme

        // Get the colors
        val foregroundColorHex = ColorUtil.toHex(JBColor.foreground())
        val backgroundColorHex = ColorUtil.toHex(JBColor.background())
        val menuBackgroundColorHex = ColorUtil.toHex(UIUtil.getTextFieldBackground())
        val editorBackgroundColorHex = ColorUtil.toHex(editorColorsScheme.defaultBackground)
        val editorForegroundColorHex = ColorUtil.toHex(editorColorsScheme.defaultForeground)
        val buttonBackgroundColorHex = ColorUtil.toHex(UIUtil.getControlColor())

        // Font size is the same for the standard and editor font
        val fontSize = editorColorsScheme.editorFontSize

        val linkColor = getLinkColor(backgroundColorHex)

        // If the bundle resource is missing, jsBundleContents becomes an empty string and the page
        // loads with no chat script. editorChannel is defined in an earlier script tag so that it
        // exists before the deferred bundle runs.
        val resourceFile = javaClass.getResourceAsStream("/chatBundle/main.chat.js")
        val jsBundleContents = resourceFile?.bufferedReader()?.use { it.readText() } ?: ""

        // Load the HTML content
        browser.loadHTML(
            """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <style>
                    a {
                        color: $linkColor;
                    }
                    body {
                        font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", "Roboto", "Oxygen", "Ubuntu",
        "Cantarell", "Fira Sans", "Droid Sans", "Helvetica Neue", sans-serif;
                    }
                    pre, code {
                        font-family: "$fontFamily", "JetBrains Mono", "Consolas", "Menlo", "DejaVu Sans Mono", monospace;
                    }
                    html, body {
                        background-color: #$backgroundColorHex;
                    }
                    :root {
                        --foreground-color: #$foregroundColorHex;
                        --background-gray: #$backgroundColorHex;
                        --menu-background: #$menuBackgroundColorHex;
                        --secondary-text: #$foregroundColorHex;
                        --editor-background: #$editorBackgroundColorHex;
                        --text-foreground: #$editorForegroundColorHex;
                        --standard-font-size: ${fontSize}px;
                        --editor-font-size: ${fontSize}px;
                        --button-background: #$buttonBackgroundColorHex;
                        --button-foreground: #$editorForegroundColorHex;
                    }
                </style>
            </head>
            <body style="padding: 0px; margin: 0px;">
                <script>
                    const editorChannel = { postMessage(outMessage) { ${queryMessenger.inject("JSON.stringify(outMessage)")} } };
                    const isIntellij = true;
                </script>
                <div id="root"></div>
                <script nonce="$nonce" defer="defer">$jsBundleContents</script>
            </body>
            </html>
        """.trimIndent(),
        )
    }

    /**
     * Unlike init, load runs here on the calling thread.
     */
    fun reload() {
        browserLoadedState.value = false
        load()
    }

    /**
     * Returns 16 characters drawn one at a time from the 62 letters and digits using Kotlin's
     * default Random; the result is placed on the bundle's script tag.
     */
    private fun getNonce(): String {
        var text = ""
        val possible = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        for (i in 0 until 16) {
            text += possible.random()
        }
        return text
    }

    override fun dispose() {
        browser.dispose()
    }

    /**
     * Returns the offsets covering the given text, or null. It first tries an exact match at the
     * expected lines, then a line-by-line match that ignores leading and trailing whitespace,
     * scanning outward from expectedStartLine.
     */
    private fun findRange(
        document: Document,
        expectedStartLine: Int,
        expectedEndLine: Int,
        text: String,
    ): TextRange? {
        // Check expected range first
        if (expectedEndLine <= document.lineCount - 1) {
            // Offsets run from the start of the first line to the end of the last line, excluding
            // its line break, so lineText is compared with text as-is, indentation included.
            val startOffset = document.getLineStartOffset(expectedStartLine)
            val endOffset = document.getLineEndOffset(expectedEndLine)
            val lineText = document.getText(TextRange(startOffset, endOffset))
            if (lineText == text) {
                return TextRange(startOffset, endOffset)
            }
        }

        // Search nearby ranges
        val textLines = text.lines()
        // The outward scan goes at most 2000 lines each way, or lineCount if that is smaller.
        val upperBound = minOf(document.lineCount, 2000)

        // Delta 0 tries expectedStartLine itself, twice. Then each delta tries above before below,
        // so the closest match wins and an upward match beats a downward one at equal distance.
        for (delta in 0..upperBound) {
            for (candidateStart in listOf(expectedStartLine - delta, expectedStartLine + delta)) {
                var allLinesMatch = true
                for (i in textLines.indices) {
                    // A candidate whose lines run off either end of the document is rejected.
                    if (candidateStart + i >= 0 && candidateStart + i < document.lineCount) {
                        val lineStartOffset = document.getLineStartOffset(candidateStart + i)
                        val lineEndOffset = document.getLineEndOffset(candidateStart + i)
                        val line = document.getText(TextRange(lineStartOffset, lineEndOffset))
                        // Only trimmed lines are compared. For example, "  foo()" in the document
                        // matches "foo()" in text, so an edit still applies after re-indentation.
                        if (line.trim() != textLines[i].trim()) {
                            allLinesMatch = false
                            break
                        }
                    } else {
                        allLinesMatch = false
                        break
                    }
                }
                if (allLinesMatch) {
                    val finalLineStartOffset = document.getLineStartOffset(candidateStart)
                    val finalLineEndOffset = document.getLineEndOffset(candidateStart + textLines.size - 1)
                    return TextRange(finalLineStartOffset, finalLineEndOffset)
                }
            }
        }
        return null
    }

    /**
     * Opens the file and, when the message carries a line span, selects the quoted text there. It
     * falls back to the raw span when the text is not found.
     */
    private fun openFile(message: WebviewIncomingMessage.OpenFileMessage) {
        val file = DocUtils.fullPathToFile(message.file.path) ?: return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        // The file is opened at its top first, so it is shown even when there is no line span to
        // reveal.
        navigateToFile(project, file)

        message.file.lineSpan?.let { lineSpan ->
            val range = findRange(document, lineSpan.start, lineSpan.end, message.file.contents)
                ?: textRangeFromLineSpan(document, lineSpan)

            // The end column is the end offset minus the start of its line; for example, an end
            // offset of 130 on a line starting at 120 gives column 10.
            val endingLine = document.getLineNumber(range.endOffset)
            val endLineStartOffset = document.getLineStartOffset(endingLine)
            val endCharacter = range.endOffset - endLineStartOffset

            revealRange(
                project,
                file,
                document.getLineNumber(range.startOffset),
                0,
                endingLine,
                endCharacter,
                range.startOffset,
                range.endOffset,
            )
        }
    }

    /**
     * Replaces the trigger's text with modelEdit. Nothing happens when the file, its document or
     * the line span is missing.
     */
    private fun applyEdit(message: WebviewIncomingMessage.ApplyEditMessage) {
        val file = DocUtils.fullPathToFile(message.trigger.path) ?: return
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return
        message.trigger.lineSpan?.let { lineSpan ->
            val range = findRange(document, lineSpan.start, lineSpan.end, message.trigger.contents)
            // Unlike openFile, there is no fallback to the raw line span; when the text is not
            // found, an error notification is shown and no edit is made.
            if (range == null) {
                val notification =
                    BramerenNotification(
                        "ShowError",
                        "Brameren",
                        "The edit could not be applied because the original text was not found in the document. This usually occurs when the document has been changed since the edit was requested.",
                        NotificationType.ERROR,
                    )
                notification.notify(project)
                return
            }

            // The caret is moved to the end of the found range before the replacement is made.
            val endingLine = document.getLineNumber(range.endOffset)
            val endLineStartOffset = document.getLineStartOffset(endingLine)
            val endCharacter = range.endOffset - endLineStartOffset

            navigateToRange(
                project,
                file,
                document.getLineNumber(range.startOffset),
                0,
                endingLine,
                endCharacter,
            )

            // Document changes must run inside a write command; wrapping the change this way also
            // makes it a single undoable step.
            WriteCommandAction.runWriteCommandAction(project) {
                document.replaceString(range.startOffset, range.endOffset, message.modelEdit)
            }
        }
    }

    private fun copyToClipboard(text: String) {
        val stringSelection = StringSelection(text)
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        clipboard.setContents(stringSelection, null)
    }

    private fun textRangeFromLineSpan(
        document: Document,
        lineSpan: LineSpan,
    ): TextRange {
        val startOffset = document.getLineStartOffset(lineSpan.start.coerceAtMost(document.lineCount - 1))
        val endOffset = document.getLineEndOffset(lineSpan.end.coerceAtMost(document.lineCount - 1))
        return TextRange(startOffset, endOffset)
    }

    private fun revealRange(
        project: Project,
        file: VirtualFile,
        startLine: Int,
        startColumn: Int,
        endLine: Int,
        endColumn: Int,
        startOffset: Int,
        endOffset: Int,
    ) {
        // Opens the file at the start line, then puts the caret at the end position and selects
        // the offsets.
        val fileEditorManager = FileEditorManager.getInstance(project)
        val descriptor =
            OpenFileDescriptor(
                project,
                file,
                startLine,
                startColumn,
            )
        fileEditorManager.openTextEditor(descriptor, true)
        // Operates on whichever text editor is selected after opening, expected to be the one just
        // opened with focus.
        val textEditor = fileEditorManager.selectedTextEditor
        if (textEditor != null) {
            // Move caret to the end position
            val logicalPosition = LogicalPosition(endLine, endColumn)
            textEditor.caretModel.moveToLogicalPosition(logicalPosition)

            // Set the selection
            textEditor.selectionModel.setSelection(startOffset, endOffset)
        }
    }

    /**
     * Same as revealRange, except that it only moves the caret and sets no selection.
     */
    private fun navigateToRange(
        project: Project,
        file: VirtualFile,
        startLine: Int,
        startColumn: Int,
        endLine: Int,
        endColumn: Int,
    ) {
        val fileEditorManager = FileEditorManager.getInstance(project)
        val descriptor =
            OpenFileDescriptor(
                project,
                file,
                startLine,
                startColumn,
            )
        fileEditorManager.openTextEditor(descriptor, true)
        val caretModel = fileEditorManager.selectedTextEditor?.caretModel
        if (caretModel != null) {
            val endPosition = LogicalPosition(endLine, endColumn)
            caretModel.moveToLogicalPosition(endPosition)
        }
    }

    private fun navigateToFile(
        project: Project,
        file: VirtualFile,
    ) {
        val fileEditorManager = FileEditorManager.getInstance(project)
        val descriptor =
            OpenFileDescriptor(
                project,
                file, // file
                0, // line
                0, // column
            )
        fileEditorManager.openTextEditor(descriptor, true)
    }
}
