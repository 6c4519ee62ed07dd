/*
 * Helpers for drawing inlays. They provide the editor's italic font, with a fallback for
 * characters it lacks and sized to the editor font size. They also give a hint color halfway
 * between the global scheme's background and foreground, and the tab width for the file open in an
 * editor. getTabSize needs read access; without it, it logs a warning and returns 4.
 */
package com.lannonia

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Font
import kotlin.math.roundToInt

object GraphicsUtils {
    fun fontWithFallback(editor: Editor, text: String): Font {
        val primary = editor.colorsScheme.getFont(EditorFontType.ITALIC)
        return UIUtil.getFontWithFallbackIfNeeded(primary, text)
            .deriveFont(editor.colorsScheme.editorFontSize.toFloat())
    }

    fun getColor(): Color {
        val editorColorsManager = EditorColorsManager.getInstance()
        val editorColorsScheme: EditorColorsScheme = editorColorsManager.globalScheme

        val backgroundColor = editorColorsScheme.defaultBackground
        val foregroundColor = editorColorsScheme.defaultForeground

        // Interpolate between the two colors with a ratio of 0.5
        return interpolate(backgroundColor, foregroundColor, 0.5)
    }

    private fun interpolate(color1: Color, color2: Color, alpha: Double): Color {
        // Each channel moves alpha of the way from color1 to color2. For example, white and black
        // at 0.5 give 127.5, which rounds to 128, so the result is (128, 128, 128).
        val r = (color1.red + alpha * (color2.red - color1.red)).roundToInt()
        val g = (color1.green + alpha * (color2.green - color1.green)).roundToInt()
        val b = (color1.blue + alpha * (color2.blue - color1.blue)).roundToInt()
        return Color(r, g, b)
    }

    fun getTabSize(editor: Editor): Int {
        if (!ApplicationManager.getApplication().isReadAccessAllowed) {
            val logger = Logger.getInstance("GraphicsUtils")
            logger.warn("Read access is not allowed here - returning null")
            return 4
        }

        val project = editor.project
        // A PSI file exists only when the editor has a project and the document maps to a file.
        val psiFile: PsiFile? = project?.let {
            val psiDocumentManager = PsiDocumentManager.getInstance(it)
            psiDocumentManager.getPsiFile(editor.document)
        }

        val codeStyleSettings: CommonCodeStyleSettings? =
            psiFile?.language?.let { CommonCodeStyleSettings(it) }

        // TAB_SIZE comes from newly constructed settings for the file's language, and the editor's
        // own tab size is used when there is no file or no indent options.
        return codeStyleSettings?.indentOptions?.TAB_SIZE ?: editor.settings.getTabSize(editor.project)
    }
}
