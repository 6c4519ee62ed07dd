/*
 * Intention action that collects inspection problems for a file and sends them, with the
 * surrounding code, to the chat view as a fix request. isAvailable runs each tool in the current
 * inspection profile that applies to the file's language and stores the findings in the problems
 * field. invoke later reads that field, so it depends on isAvailable having run first on the same
 * instance. applyFix turns each problem into a whole-line FixRequestError, takes the text of two
 * widened ranges around the editor selection, and queues a WebviewMessage.FixRequest.
 */
@file:JvmName("FixWithBramerenKt")

package com.brameren.intellij.chat.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiFile
import com.brameren.intellij.DocUtils
import com.brameren.intellij.chat.ChatWindowService
import com.brameren.intellij.chat.FixRequestError
import com.brameren.intellij.chat.LineCharacter
import com.brameren.intellij.chat.LineSpan
import com.brameren.intellij.chat.Selection
import com.brameren.intellij.chat.WebviewMessage

/**
 * Context sizes, in lines, that FixWithBrameren passes to DocUtils.widen.
 */
const val NUM_QUICK_FIX_LINES = 5

const val NUM_EXPANDED_CONTEXT_LINES = 20

class FixWithBrameren : IntentionAction {
  /**
   * Replaced on every isAvailable call and read by invoke, so it holds only the results of the
   * most recent availability check.
   */
  private var problems: MutableList<ProblemDescriptor> = mutableListOf()

  /**
   * Asks the platform to run invoke inside a write action.
   */
  override fun startInWriteAction(): Boolean = true

  override fun getText(): String = "Brameren: fix"

  override fun getFamilyName(): String = "Brameren"

  /**
   * Returns true only when at least one applicable inspection reported a problem; a missing file
   * or editor means false without running anything.
   */
  override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
    if (psiFile == null || editor == null) {
      return false
    }

    val im = InspectionManagerEx.getInstance(project)
    val ctx = im.createNewGlobalContext()
    val profileManager = InspectionProjectProfileManager.getInstance(project)
    val profile = profileManager.currentProfile

    // A fresh list per check keeps findings from an earlier file or edit from leaking into this
    // one.
    problems = mutableListOf()
    for (tool in profile.getAllTools()) {
      // A failing inspection is logged and skipped, so one broken tool does not stop the others
      // from reporting; a cancelled check stops them all.
      try {
        val inspectionTool = tool.tool
        if (inspectionTool.isApplicable(psiFile.language)) {
          val out = InspectionEngine.runInspectionOnFile(psiFile, inspectionTool, ctx)
          problems.addAll(out)
        }
      } catch (e: ProcessCanceledException) {
        throw e
      } catch (e: Throwable) {
        System.out.println("Error running inspection: ${e.message}")
      }
    }

    // The intention is offered only when this run found problems.
    return problems.isNotEmpty()
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor != null && file != null) {
      applyFix(project, editor, file, problems)
    }
  }

  private fun applyFix(
      project: Project,
      editor: Editor,
      file: PsiFile,
      descriptors: List<ProblemDescriptor>,
  ) {
    val document = editor.document
    val errors = mutableListOf<FixRequestError>()

    for (descriptor in descriptors) {
      // Each descriptor contributes its whole line, whatever part of the line the inspection
      // actually flagged.
      val line = descriptor.lineNumber
      val startOffset = document.getLineStartOffset(line)
      val endOffset = document.getLineEndOffset(line)
      val lineCode = document.getText(TextRange(startOffset, endOffset))
      val errorMessage = descriptor.descriptionTemplate
      // Errors span from character 0 to the line's length, e.g. a line at offsets 100 to 142 gives
      // endCharacter 42.
      val startCharacter = 0
      val endCharacter = endOffset - startOffset

      val error =
          FixRequestError(
              lineCode,
              errorMessage,
              line,
              startCharacter,
              line,
              endCharacter,
          )
      errors.add(error)
    }

    // With no selection, selectionStart and selectionEnd are both the caret offset, so firstLine
    // and lastLine are the caret's line.
    val firstLine = document.getLineNumber(editor.selectionModel.selectionStart)
    val lastLine = document.getLineNumber(editor.selectionModel.selectionEnd)

    // Both ranges come from DocUtils.widen over the same lines; the one widened by
    // NUM_QUICK_FIX_LINES supplies the selection text, and the one widened by
    // NUM_EXPANDED_CONTEXT_LINES supplies the line-range text.
    val expandedRange = DocUtils.widen(document, firstLine, lastLine, NUM_QUICK_FIX_LINES)
    val fullLineRanges = DocUtils.widen(document, firstLine, lastLine, NUM_EXPANDED_CONTEXT_LINES)

    val codeWideSelection = document.getText(expandedRange)
    val path = file.virtualFile.path
    val span = LineSpan(firstLine, lastLine)
    val start = LineCharacter(span.start, 0)
    val end = LineCharacter(span.end, document.getLineEndOffset(span.end) - document.getLineStartOffset(span.end))

    val codeLineRanges = document.getText(fullLineRanges)
    val selection =
        Selection(start, end, codeWideSelection, document.getText(expandedRange), codeLineRanges)

    val fixRequest = WebviewMessage.FixRequest(path, selection, errors)
    // The request is dropped when the project has no chat view.
    project.getService(ChatWindowService::class.java).chatView?.queueMessage(fixRequest)
  }
}
