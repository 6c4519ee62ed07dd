/*
 * Serializable record of a file's path, its text and an optional line span.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
data class AttachedFile(
    val path: String,
    val contents: String,
    val lineSpan: LineSpan?
)
