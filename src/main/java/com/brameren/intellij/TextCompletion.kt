/*
 * A text completion with a dedent string; isEllipsis defaults to false, and shouldRetry and
 * completionIndex may be null.
 */
package com.brameren.intellij

data class TextCompletion(
    var text: String,
    var dedent: String,
    override var isIncomplete: Boolean,
    val isEllipsis: Boolean = false,
    val shouldRetry: Boolean?,
    override var sourceStateId: Int,
    override var completionIndex: Int?,
) : AnyCompletion()
