/*
 * A completion variant whose isIncomplete flag defaults to false and whose completionIndex may be
 * null.
 */
package com.brameren.intellij

data class SkipCompletion(
    val n: Int,
    override var isIncomplete: Boolean = false,
    override var sourceStateId: Int,
    override var completionIndex: Int?,
) : AnyCompletion()
