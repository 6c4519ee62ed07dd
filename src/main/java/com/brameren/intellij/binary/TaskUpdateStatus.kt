/*
 * Serializable task status whose constants encode as the snake-case names their SerialName
 * annotations give.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TaskUpdateStatus {
    @SerialName("in_progress")
    IN_PROGRESS,

    @SerialName("complete")
    COMPLETE
}
