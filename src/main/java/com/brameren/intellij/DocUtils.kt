/*
 * Editor and document helpers used by the plugin. They read the text around the cursor, widen line
 * ranges, find word boundaries, capture the selection with surrounding context, and look up or
 * create files. chatUpdate builds on getSelection, which builds on widen, to send the current file
 * and selection to the chat view. The offset helpers catch any throwable and return null, so
 * callers must handle null for positions outside the document. PSI lookups run inside a read
 * action, and file creation runs inside a write action.
 */
package com.brameren.intellij

import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.brameren.intellij.chat.ChatWindowService
import com.brameren.intellij.chat.LineCharacter
import com.brameren.intellij.chat.Selection
import com.brameren.intellij.chat.WebviewMessage
import com.brameren.intellij.notifications.BramerenNotification
import java.io.File

/**
 * Number of lines added above and below a selection when getSelection builds expandedContent.
 */
const val NUM_EXPANDED_CONTEXT_LINES: Int = 20

object DocUtils {
    /**
     * The notification is posted against the default project, not against any open project.
     */
    fun showNotification(message: String) {
        val notification = BramerenNotification(
            "ShowNotification",
            "Brameren",
            message,
            NotificationType.INFORMATION
        )
        val project = ProjectManager.getInstance().defaultProject
        notification.notify(project)
    }
    /**
     * Returns the text from the start of the cursor's line up to the cursor. For the line
     * "foo(bar)" with the cursor 4 characters in, it returns "foo(". An offset outside the
     * document throws inside the try, which gives null.
     */
    fun getCursorPrefix(document: Document, cursorPosition: Int): String? {
        return try {
            val lineNumber = document.getLineNumber(cursorPosition)
            val lineStartOffset = document.getLineStartOffset(lineNumber)
            document.getText(TextRange.create(lineStartOffset, cursorPosition))
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Returns the text from the cursor to the end of its line, without the line separator.
     */
    fun getCursorSuffix(document: Document, cursorPosition: Int): String? {
        return try {
            val lineNumber = document.getLineNumber(cursorPosition)
            val lineEndOffset = document.getLineEndOffset(lineNumber)
            document.getText(TextRange.create(cursorPosition, lineEndOffset))
        } catch (_: Throwable) {
            null
        }
    }

    fun getEndOfLine(document: Document, cursorPosition: Int): Int? {
        return try {
            val lineNumber = document.getLineNumber(cursorPosition)
            document.getLineEndOffset(lineNumber)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * The file and PSI lookups run in a read action. The result is null when the document has no
     * backing file or no PSI file.
     */
    fun getLanguageFromDocument(project: Project, document: Document): String? {
        return ApplicationManager.getApplication().runReadAction(Computable {
            val virtualFile = FileDocumentManager.getInstance().getFile(document)
            if (virtualFile != null) {
                val psiFile = PsiManager.getInstance(project).findFile(virtualFile)
                psiFile?.language?.id
            } else {
                null
            }
        })
    }

    fun widen(document: Document, startLine: Int, endLine: Int, lineExpansion: Int): TextRange {
        val widenedEndLine = endLine + lineExpansion
        val endLineOffset = document.getLineEndOffset(widenedEndLine.coerceAtMost(document.lineCount - 1))
        val widenedStartLine = startLine - lineExpansion
        val startLineOffset = document.getLineStartOffset(widenedStartLine.coerceAtLeast(0))

        return TextRange(startLineOffset, endLineOffset)
    }

    /**
     * Returns the index where the first word in s ends, stopping early at index split. For "
     * foo.bar", leading spaces are skipped, the word starts at 'f', and the '.' at index 5 ends
     * it, so the result is 5. With split 3 the result is 3. An empty string gives 0, and any
     * non-empty input gives at least 1. If neither a boundary nor split is reached, the result is
     * s.length.
     */
    fun toNextWord(
        s: String,
        split: Int
    ): Int {
        if (s.isEmpty()) {
            return 0
        }

        var foundIdentifier = false
        for (i in s.indices) {
            val c = s[i]
            if (!isIdentifierCharacter(c)) {
                if (foundIdentifier) {
                    return maxOf(1, i) // Should not be 0, since that's the end-of-string case
                }
            } else {
                foundIdentifier = true
            }

            if (i == split) {
                return maxOf(1, i)
            }
        }

        return s.length
    }

    /**
     * Uses Java identifier rules, so letters, digits, underscore and dollar sign count as word
     * characters.
     */
    private fun isIdentifierCharacter(c: Char): Boolean {
        return c.isJavaIdentifierPart() || c.isJavaIdentifierStart()
    }

    fun getCurrentFilePath(editor: Editor): String? {
        val document = editor.document
        val virtualFile = FileDocumentManager.getInstance().getFile(document)
        return virtualFile?.path
    }


    /**
     * Returns null when the PSI file has no document or the line index is out of range. The text
     * excludes the line separator.
     */
    fun getLineText(psiFile: PsiFile, lineNumber: Int): String? {
        val document = PsiDocumentManager.getInstance(psiFile.project).getDocument(psiFile)
        return if (document != null && lineNumber >= 0 && lineNumber < document.lineCount) {
            val startOffset = document.getLineStartOffset(lineNumber)
            val endOffset = document.getLineEndOffset(lineNumber)
            document.getText(TextRange(startOffset, endOffset))
        } else {
            null
        }
    }

    fun getSelection(editor: Editor): Selection? {
        val document = editor.document
        if (!editor.selectionModel.hasSelection()) {
            return null
        }

        val selectionStart = editor.selectionModel.selectionStart
        val startLine = document.getLineNumber(selectionStart)
        val startCharacter = selectionStart - document.getLineStartOffset(startLine)

        val selectionEnd = editor.selectionModel.selectionEnd
        val endLine = document.getLineNumber(selectionEnd)
        val endCharacter = selectionEnd - document.getLineStartOffset(endLine)

        val start = LineCharacter(startLine, startCharacter)
        val end = LineCharacter(endLine, endCharacter)

        val text = document.getText(TextRange(selectionStart, selectionEnd))
        // With expansion 0 this is the whole lines the selection touches; expandedContent adds
        // NUM_EXPANDED_CONTEXT_LINES lines on each side.
        val wideContent = document.getText(widen(document, startLine, endLine, 0))
        val expandedContent = document.getText(widen(document, startLine, endLine, NUM_EXPANDED_CONTEXT_LINES))

        return Selection(start=start, end=end, content=text, wideContent=wideContent, expandedContent=expandedContent)
    }

    /**
     * Does nothing if no tool window with this ID is registered. Otherwise it shows the window and
     * asks both the window component and its first child for focus.
     */
    fun focusChatWindow(project: Project) {
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Brameren Chat")
        if(toolWindow != null) {
            toolWindow.show()
            toolWindow.component.requestFocus()
            toolWindow.component.components.firstOrNull()?.requestFocusInWindow()
        }
    }

    fun fullPathToFile(fullPath: String): VirtualFile? {
        // Create a URI from the full path to ensure that it's in the correct format
        val fileSystem = VirtualFileManager.getInstance()
        // Directories are mapped to null, so callers only ever receive regular files.
        val virtualFile = fileSystem.findFileByUrl("file://$fullPath")
        return if(virtualFile == null || virtualFile.isDirectory) null else virtualFile
    }

    /**
     * Queues the whole document text, the file path (empty when the document has no file) and the
     * current selection. Nothing is sent when the editor has no project or the chat service has no
     * view.
     */
    fun chatUpdate(editor: Editor) {
        val document = editor.document
        val selection = getSelection(editor)
        val filePath = FileDocumentManager.getInstance().getFile(document)?.path ?: ""
        val content = document.text

        val currentFile = WebviewMessage.CurrentFile(
            filePath = filePath,
            fileContents = content,
            selection = selection
        )

        editor.project?.service<ChatWindowService>()?.chatView?.queueMessage(currentFile)
    }

    /**
     * An out-of-range line index returns null before any offset lookup is made, and any later
     * exception also returns null.
     */
    fun safeGetLine(document: Document, lineNumber: Int): String? {
        if (lineNumber < 0 || lineNumber >= document.lineCount) {
            return null
        }
        return try {
            document.getText(TextRange.create(document.getLineStartOffset(lineNumber.coerceAtLeast(0)), document.getLineEndOffset(lineNumber.coerceAtMost(document.lineCount - 1))))
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Drops the leading '/'-separated segments that s1 shares with s2. For example, "a/b/c/d.kt"
     * against "a/b/x" gives "c/d.kt", and identical paths give an empty string.
     */
    fun stripMatchingPrefix(s1: String, s2: String): String {
        val parts1 = s1.split('/')
        val parts2 = s2.split('/')
        var i = 0
        while (i < parts1.size && i < parts2.size && parts1[i] == parts2[i]) {
            i++
        }
        return parts1.subList(i, parts1.size).joinToString("/")
    }

    fun createFile(project: Project, fullPath: String, content: String = ""): Boolean {
        val file = File(fullPath)
        val directory = file.parentFile

        // VFS changes require a write action. The parent directory must already exist, and an
        // existing file is overwritten. Returns whether the file was written.
        return ApplicationManager.getApplication().runWriteAction(Computable {
            try {
                // Look up the existing parent directory
                val parentDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(directory)
                    ?: throw IllegalStateException("Failed to find or create parent directory")

                // Reuse the file if present, otherwise create it
                val newFile = parentDir.findChild(file.name) ?: parentDir.createChildData(null, file.name)
                // Kotlin's toByteArray encodes the text as UTF-8, and the bytes replace any
                // earlier content.
                newFile.setBinaryContent(content.toByteArray())

                // Refresh the file system
                newFile.refresh(false, false)
                true
            } catch (e: Exception) {
                // Errors are printed, and the caller is told that the file was not written.
                println("Error creating file: $e")
                false
            }
        })
    }
}
