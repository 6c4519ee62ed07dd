/*
 * Sealed base holding the mutable state shared by each completion kind.
 */
package com.brameren.intellij

sealed class AnyCompletion {
    abstract var sourceStateId: Int
    abstract var completionIndex: Int?
    abstract var isIncomplete: Boolean
}
