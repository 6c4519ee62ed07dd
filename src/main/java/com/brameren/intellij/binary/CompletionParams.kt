/*
 * Bundles the text on either side of the cursor with dust strings, display and retry flags, and a
 * source state id.
 */
package com.brameren.intellij.binary

data class CompletionParams(
    val lineBeforeCursor: String,
    val lineAfterCursor: String,
    val getFollowingLine: (Int) -> String,
    val dustStrings: List<String>,
    val canShowPartialLine: Boolean,
    val canRetry: Boolean,
    val sourceStateId: Int,
)
