/*
 * Serializable value pairing a start and an end integer, compared by value.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
data class LineSpan(
    val start: Int,
    val end: Int
)
