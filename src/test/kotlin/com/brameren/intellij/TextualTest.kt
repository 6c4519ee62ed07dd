/*
 * Unit tests for Textual.deriveCompletion and isAllWhitespaceAndClosingParen, with no IDE process.
 * `derive` builds CompletionParams whose following-line lookup reads `following` and gives "" past
 * its end, with "}" as the only dust string and state id 7, so every expected completion carries
 * sourceStateId 7.
 */
package com.brameren.intellij

import com.brameren.intellij.binary.CompletionParams
import com.brameren.intellij.binary.ResponseItem
import com.brameren.intellij.binary.ResponseItem.Barrier
import com.brameren.intellij.binary.ResponseItem.CompletionText
import com.brameren.intellij.binary.ResponseItem.Dedent
import com.brameren.intellij.binary.ResponseItem.Delete
import com.brameren.intellij.binary.ResponseItem.End
import com.brameren.intellij.binary.Textual
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TextualTest {
    /**
     * The lines below the caret; the first has leading spaces, which trimming ignores when deletes
     * are matched.
     */
    private val following = listOf("  a", "b", "c")

    private fun derive(vararg items: ResponseItem, partialLine: Boolean = true, canRetry: Boolean = false) =
        Textual.deriveCompletion(
            items.toList(),
            CompletionParams("", "", { following.getOrElse(it) { "" } }, listOf("}"), partialLine, canRetry, 7)
        )

    @Test
    fun `jump and skip take their item`() {
        val jump = ResponseItem.Jump("/p/A.kt", 4, "x", listOf("w"), listOf("y"))
        assertEquals(JumpCompletion("/p/A.kt", 4, "x", listOf("w"), listOf("y"), sourceStateId = 7, completionIndex = 1), derive(jump, End))
        assertEquals(SkipCompletion(2, sourceStateId = 7, completionIndex = 1), derive(ResponseItem.Skip(2)))
    }

    @Test
    fun `deletes are taken while they match the following lines`() {
        // "a " trims to match "  a", and "b" matches "b", but "x" differs from "c", so two lines
        // are taken and completionIndex is 2.
        assertEquals(DeleteCompletion(listOf("a ", "b"), sourceStateId = 7, completionIndex = 2), derive(Delete("a "), Delete("b"), Delete("x")))
        assertNull(derive(Delete("b"), Delete("a")))
    }

    @Test
    fun `texts and dedents join up to the first item of another kind`() {
        // "ab" and "c" join around the dedent, and the Skip stops the run at index 3; there is no
        // End, but the run stops before the last item, so the result is complete, and shouldRetry
        // is null because canRetry is false.
        assertEquals(TextCompletion("abc", "  ", false, false, null, 7, 3), derive(CompletionText("ab"), Dedent("  "), CompletionText("c"), ResponseItem.Skip(1)))
        // Without End the run reaches the list's end, so the text is incomplete and, with
        // canRetry, marked to retry.
        val streaming = derive(CompletionText("x\ny"), canRetry = true) as TextCompletion
        assertTrue(streaming.isIncomplete)
        assertEquals(true, streaming.shouldRetry)
        assertEquals("x\ny", streaming.text)
        // When partial lines may not be shown, everything after the last newline is dropped,
        // leaving "x".
        assertEquals("x", (derive(CompletionText("x\ny"), partialLine = false) as TextCompletion).text)
        // "xy" has no newline, so nothing is left and the result is null.
        assertNull(derive(CompletionText("xy"), partialLine = false))
        assertFalse((derive(CompletionText("xy"), End) as TextCompletion).isIncomplete)
    }

    @Test
    fun `blank and dust texts give nothing`() {
        assertNull(derive(CompletionText("  \n"), End))
        // " }" trims to "}", which is a dust string.
        assertNull(derive(CompletionText(" }"), End))
    }

    @Test
    fun `leading barriers are skipped and counted in the index`() {
        // Two barriers are skipped, so the Skip at index 2 gives completionIndex 3.
        assertEquals(SkipCompletion(2, sourceStateId = 7, completionIndex = 3), derive(Barrier, Barrier, ResponseItem.Skip(2)))
        assertNull(derive(Barrier, End))
        // FinishEdit as the first item gives null, even though text follows it.
        assertNull(derive(ResponseItem.FinishEdit, CompletionText("a")))
        assertNull(derive())
    }

    @Test
    fun `a suffix of whitespace and closing parens is recognised`() {
        assertTrue(Textual.isAllWhitespaceAndClosingParen(" )]} "))
        assertFalse(Textual.isAllWhitespaceAndClosingParen(") x"))
    }
}
