/*
 * Sealed serializable payload type; its one subtype carries a path and text and is encoded with
 * the discriminator text_accepted.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class PassthroughToServerPayload {
    @Serializable
    @SerialName("text_accepted")
    data class TextAcceptedMessage(val path: String, val text: String) : PassthroughToServerPayload()
}
