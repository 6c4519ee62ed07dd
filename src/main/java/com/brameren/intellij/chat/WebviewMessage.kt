/*
 * Defines the messages exchanged with the chat webview as one sealed hierarchy, so
 * kotlinx.serialization can encode and decode any of them polymorphically. Each subtype's
 * @SerialName is the value carried in the class discriminator, so that name, not the Kotlin class
 * name, identifies a message on the wire.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class WebviewMessage {

    /**
     * Because selection defaults to null, decoding succeeds when the field is absent.
     */
    @Serializable
    @SerialName("addToChat")
    data class AddToChat(
        val filePath: String,
        val selection: Selection? = null
    ) : WebviewMessage()

    /**
     * Data objects carry no fields, so only their serial name appears in the message.
     */
    @Serializable
    @SerialName("ping")
    data object Ping : WebviewMessage()

    /**
     * Unlike AddToChat, selection has no default here, so under default Json settings the field
     * must be present when decoding, though its value may be null.
     */
    @Serializable
    @SerialName("currentFile")
    data class CurrentFile(
        val filePath: String,
        val fileContents: String,
        val selection: Selection?
    ) : WebviewMessage()

    @Serializable
    @SerialName("newConversation")
    data object NewConversation : WebviewMessage()

    @Serializable
    @SerialName("authTokenResponse")
    data class AuthTokenResponse(
        val authToken: String,
        val activateUrl: String,
        val userHomeDir: String
    ) : WebviewMessage()

    @Serializable
    @SerialName("editWithBrameren")
    data class EditWithBrameren(
        val filePath: String,
        val selection: Selection? = null
    ) : WebviewMessage()

    /**
     * The serial name "fixWithBrameren" differs from the class name, and only the serial name is
     * used in messages.
     */
    @Serializable
    @SerialName("fixWithBrameren")
    data class FixRequest(
        val filePath: String,
        val selection: Selection? = null,
        val errors: List<FixRequestError> = emptyList()
    ) : WebviewMessage()

    /**
     * Neither provider field has a default, so each must appear when decoding but may be null.
     */
    @Serializable
    @SerialName("chatViewConfigResponse")
    data class ChatViewConfigResponse(
        val openAI: String?,
        val anthropic: String?
    ) : WebviewMessage()

    @Serializable
    @SerialName("canApplyEditResponse")
    data class CanApplyEditResponse(
        val id: String,
        val canApplyEdit: Boolean,
        val responseId: String
    ) : WebviewMessage()

    @Serializable
    @SerialName("toggleMenu")
    data object ToggleMenu : WebviewMessage()

    @Serializable
    @SerialName("toggleSettings")
    data object ToggleSettings : WebviewMessage()

    @Serializable
    @SerialName("trackedFilesContentResponse")
    data class TrackedFilesContentResponse(
        val trackedFiles: List<AttachedFile>,
        val type: String
    ) : WebviewMessage()

    @Serializable
    @SerialName("themeKindResponse")
    data class ThemeKindResponse(
        val theme: Int
    ) : WebviewMessage()
}
