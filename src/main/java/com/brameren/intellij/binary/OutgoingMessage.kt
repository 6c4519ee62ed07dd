/*
 * Defines the closed set of outgoing message shapes for kotlinx.serialization. When a value is
 * encoded as the sealed OutgoingMessage type, each subtype's SerialName string becomes the class
 * discriminator that tells the receiver which kind of message it is.
 */
package com.brameren.intellij.binary

import com.brameren.intellij.chat.Provider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed, all subtypes must be declared in this package and module, so a when over
 * OutgoingMessage can be exhaustive.
 */
@Serializable
sealed class OutgoingMessage {
    @Serializable
    @SerialName("inform_file_changed")
    data class InformFileChangedMessage(
        val path: String,
    ) : OutgoingMessage()

    @Serializable
    @SerialName("state_update")
    data class StateUpdateMessage(
        val newId: String,
        val updates: List<StateUpdate>,
    ) : OutgoingMessage()

    /**
     * userEmail defaults to null, so this message can be built without an email.
     */
    @Serializable
    @SerialName("use_free_version")
    data class UseFreeVersionMessage(
        val userEmail: String? = null,
    ) : OutgoingMessage()

    @Serializable
    @SerialName("set_api_key_request")
    data class SetApiKeyRequest(
        val apiKey: String,
        val provider: Provider,
    ) : OutgoingMessage()

    /**
     * Data objects have no fields, so their encoded form holds only the discriminator.
     */
    @Serializable
    @SerialName("chat_view_config_request")
    data object ChatViewConfigRequest : OutgoingMessage()

    @Serializable
    @SerialName("logout")
    data object LogoutMessage : OutgoingMessage()

    @Serializable
    @SerialName("greeting")
    data class GreetingMessage(val allowGitignore: Boolean) : OutgoingMessage()

    @Serializable
    @SerialName("auth")
    data object AuthMessage : OutgoingMessage()

    @Serializable
    @SerialName("passthrough_to_server")
    data class PassthroughToServerMessage(
        val passthrough: PassthroughToServerPayload,
    ) : OutgoingMessage()
}
