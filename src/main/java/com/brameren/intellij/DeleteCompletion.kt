/*
 * A completion value carrying a list of lines plus the tracking fields it overrides from
 * AnyCompletion.
 */
package com.brameren.intellij

data class DeleteCompletion(
    val lines: List<String>,
    override var isIncomplete: Boolean = false,
    override var sourceStateId: Int,
    override var completionIndex: Int?,
) :  AnyCompletion()
