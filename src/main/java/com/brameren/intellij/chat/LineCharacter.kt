/*
 * Serializable pair of line and character numbers that marks one position.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
data class LineCharacter(
    val line: Int,
    val character: Int,
)
