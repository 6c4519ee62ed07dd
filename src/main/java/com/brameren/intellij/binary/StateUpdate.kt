/*
 * Serializable sealed set of state changes; kotlinx polymorphic encoding tags each subtype with
 * its SerialName.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class StateUpdate {
    @Serializable
    @SerialName("file_update")
    data class FileUpdate(val path: String, val content: String) : StateUpdate()

    /**
     * Offset is not checked against the file's content length.
     */
    @Serializable
    @SerialName("cursor_update")
    data class CursorPositionUpdate(val path: String, val offset: Int) : StateUpdate()
}
