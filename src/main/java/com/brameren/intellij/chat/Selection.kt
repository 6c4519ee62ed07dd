/*
 * Serializable value holding start and end LineCharacter fields plus three content strings, so
 * LineCharacter must be serializable too.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
data class Selection(
    val start: LineCharacter,
    val end: LineCharacter,
    val content: String,
    val wideContent: String,
    val expandedContent: String,
)
