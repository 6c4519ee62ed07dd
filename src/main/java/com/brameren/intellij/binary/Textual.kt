package com.brameren.intellij.binary

import com.brameren.intellij.AnyCompletion
import com.brameren.intellij.DeleteCompletion
import com.brameren.intellij.JumpCompletion
import com.brameren.intellij.SkipCompletion
import com.brameren.intellij.TextCompletion

object Textual {
    /**
     * Turns the items of a state into the one completion to show. completionIndex is the index of
     * the first item not taken, so a chain goes on with what follows it.
     */
    fun deriveCompletion(completion: List<ResponseItem>, params: CompletionParams): AnyCompletion? {
        // Leading barriers are skipped: after an accepted text, the rest of a reply starts at one.
        var start = 0
        while (start < completion.size && completion[start] is ResponseItem.Barrier) {
            start++
        }
        val first = completion.getOrNull(start) ?: return null
        val stateId = params.sourceStateId
        return when (first) {
            is ResponseItem.Jump -> JumpCompletion(
                first.fileName, first.lineNumber, first.verify, first.precede, first.follow, first.isCreateFile,
                sourceStateId = stateId, completionIndex = start + 1
            )
            is ResponseItem.Skip -> SkipCompletion(first.n, sourceStateId = stateId, completionIndex = start + 1)
            is ResponseItem.Delete -> {
                // Only the run of deletes that match the lines below the caret, in order, is taken.
                val lines = mutableListOf<String>()
                var end = start
                while (end < completion.size) {
                    val item = completion[end] as? ResponseItem.Delete ?: break
                    if (item.verify.trim() != params.getFollowingLine(lines.size).trim()) {
                        break
                    }
                    lines.add(item.verify)
                    end++
                }
                if (lines.isEmpty()) null else DeleteCompletion(lines, sourceStateId = stateId, completionIndex = end)
            }
            is ResponseItem.CompletionText, is ResponseItem.Dedent -> {
                var text = ""
                var dedent = ""
                var end = start
                while (end < completion.size) {
                    when (val item = completion[end]) {
                        is ResponseItem.CompletionText -> text += item.text
                        is ResponseItem.Dedent -> dedent += item.text
                        else -> break
                    }
                    end++
                }
                // Running out of items before any other kind means the agent is still streaming.
                val isIncomplete = end == completion.size
                if (isIncomplete && !params.canShowPartialLine) {
                    text = text.substringBeforeLast('\n', "")
                }
                if (text.isBlank() || text.trim() in params.dustStrings) {
                    null
                } else {
                    TextCompletion(
                        text, dedent, isIncomplete, false, if (params.canRetry) isIncomplete else null,
                        stateId, end
                    )
                }
            }
            else -> null
        }
    }

    /**
     * True when every character is whitespace or a closing paren, bracket or brace.
     */
    fun isAllWhitespaceAndClosingParen(s: String): Boolean {
        return s.all { it.isWhitespace() || it == ')' || it == ']' || it == '}' }
    }
}
