/*
 * Serializable data that pairs code with an error, its message, and the error's start and end line
 * and character positions.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
data class FixRequestError(
    val codeWithError: String,
    val errorMessage: String,
    val startLine: Int,
    val startCharacter: Int,
    val endLine: Int,
    val endCharacter: Int,
)
