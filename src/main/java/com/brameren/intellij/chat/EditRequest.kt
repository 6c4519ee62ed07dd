/*
 * Serializable request pairing an identifier with the file that triggered it.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
data class EditRequest(
    val id: String,
    val trigger: AttachedFile,
)
