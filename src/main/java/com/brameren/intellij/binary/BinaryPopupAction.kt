/*
 * Models popup button actions as a sealed serializable hierarchy whose serial names "no_op" and
 * "open_url" act as type discriminators.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class BinaryPopupAction {
    @Serializable
    @SerialName("no_op")
    data class NoOpAction(
        val label: String,
    ) : BinaryPopupAction()

    @Serializable
    @SerialName("open_url")
    data class OpenUrlAction(
        val label: String,
        val url: String,
    ) : BinaryPopupAction()
}
