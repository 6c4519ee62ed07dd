/*
 * Defines the closed set of JSON messages read from the Brameren binary as a kotlinx.serialization
 * sealed hierarchy. When decoding through BinaryMessage, each subclass's class-level @SerialName
 * is the class-discriminator value that selects it. Property names, or a property's own
 * @SerialName, are the JSON keys.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Sealed class representing the message types exchanged with the Brameren binary.
 */
@Serializable
sealed class BinaryMessage {

    @Serializable
    @SerialName("response")
    data class BinaryResponse(
        val stateId: String,
        val items: List<ResponseItem>
    ) : BinaryMessage()

    @Serializable
    @SerialName("metadata")
    data class BinaryMetadataMessage(
        val dustStrings: List<String>
    ) : BinaryMessage()

    /**
     * percentComplete may be null, but because it has no default the key is still expected in the
     * input under default Json settings.
     */
    @Serializable
    @SerialName("task_status")
    data class BinaryTaskUpdateMessage(
        val task: String,
        val status: TaskUpdateStatus,
        @SerialName("percent_complete")
        val percentComplete: Long?
    ) : BinaryMessage()

    @Serializable
    @SerialName("popup")
    data class BinaryPopupMessage(
        val message: String,
        val actions: List<BinaryPopupAction>
    ) : BinaryMessage()

    /**
     * value is a JsonElement, so any JSON shape is kept undecoded for later handling; the set_v2
     * variant below instead takes a SetKey and a plain string.
     */
    @Serializable
    @SerialName("set")
    data class BinarySetKeyValueMessage(
        val key: String,
        val value: JsonElement
    ) : BinaryMessage()

    @Serializable
    @SerialName("set_v2")
    data class BinarySetKeyValueMessageV2(
        val key: SetKey,
        val value: String
    ) : BinaryMessage()

    @Serializable
    @SerialName("activation_request")
    data class BinaryActivationRequestMessage(
        val activateUrl: String
    ) : BinaryMessage()

    /**
     * status_text defaults to null, so a connection_status message may omit it, while is_connected
     * must be present.
     */
    @Serializable
    @SerialName("connection_status")
    data class ConnectionStatus(
        val is_connected: Boolean,
        val status_text: String? = null
    ) : BinaryMessage()

    @Serializable
    @SerialName("apology")
    data class BinaryApologyMessage(
        val message: String
    ) : BinaryMessage()

    @Serializable
    @SerialName("chat_view_config_response")
    data class ChatViewConfigResponse(
        val chatViewConfig: Map<String, String>
    ) : BinaryMessage()

    /**
     * Only userHomeDir is required; key and activateUrl fall back to null when the binary leaves
     * them out.
     */
    @Serializable
    @SerialName("auth_token_response")
    data class AuthTokenResponse(
        val key: String? = null,
        val activateUrl: String? = null,
        val userHomeDir: String
    ) : BinaryMessage()

    /**
     * With no fields, the discriminator alone selects this single shared instance.
     */
    @Serializable
    @SerialName("activation_success")
    data object BinaryActivationSuccessMessage : BinaryMessage()

    /**
     * The property-level SerialName annotations map the snake_case JSON keys onto camelCase
     * properties.
     */
    @Serializable
    @SerialName("active_repo")
    data class ActiveRepoMessage(
        @SerialName("repo_display_name")
        val repoDisplayName: String?,
        @SerialName("commit_hash")
        val commitHash: String?,
        @SerialName("display_text")
        val displayText: String?,
        @SerialName("tooltip_text")
        val tooltipText: String?
    ) : BinaryMessage()

    @Serializable
    @SerialName("user_status")
    data class UserStatusMessage(
        val tier: String,
        val email: String?
    ) : BinaryMessage()

    @Serializable
    @SerialName("service_tier")
    data class ServiceTierMessage(
        @SerialName("service_tier")
        val serviceTier: String,
        val display: String
    ) : BinaryMessage()

    /**
     * The wrapped message is decoded polymorphically as a BinaryMessage, so it carries its own
     * discriminator and may itself be another passthrough.
     */
    @Serializable
    @SerialName("passthrough")
    data class PassthroughMessage(
        val passthrough: BinaryMessage
    ) : BinaryMessage()
}
