/*
 * Models the messages the chat webview sends to the plugin as one sealed hierarchy that
 * kotlinx.serialization decodes polymorphically, picking each subtype by the class discriminator,
 * whose value is that subtype's SerialName. Messages without a payload are data objects, so each
 * one decodes to a single shared instance. Messages with a payload are data classes. None of their
 * properties has a default, so a JSON message that lacks any field fails to decode.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the sealed base is serializable, its generated serializer knows every subtype, so
 * decoding them needs no separately registered serializers module.
 */
@Serializable
sealed class WebviewIncomingMessage {
    @Serializable
    @SerialName("logout")
    data object Logout : WebviewIncomingMessage()

    @Serializable
    @SerialName("pong")
    data object Pong : WebviewIncomingMessage()

    @Serializable
    @SerialName("useFreeVersion")
    data object UseFreeVersion : WebviewIncomingMessage()

    @Serializable
    @SerialName("authTokenRequest")
    data object AuthTokenRequest : WebviewIncomingMessage()

    @Serializable
    @SerialName("chatViewConfigRequest")
    data object ChatViewConfigRequest : WebviewIncomingMessage()

    @Serializable
    @SerialName("currentFileRequest")
    data object CurrentFileRequest : WebviewIncomingMessage()

    @Serializable
    @SerialName("themeKindRequest")
    data object ThemeKindRequest : WebviewIncomingMessage()

    @Serializable
    @SerialName("canApplyEditRequest")
    data class CanApplyEditRequest(
        val command: String,
        val editRequest: EditRequest,
        val requestId: String,
    ) : WebviewIncomingMessage()

    @Serializable
    @SerialName("applyEdit")
    data class ApplyEditMessage(
        val trigger: AttachedFile,
        val modelEdit: String,
    ) : WebviewIncomingMessage()

    @Serializable
    @SerialName("copyToClipboard")
    data class CopyToClipboard(val text: String) : WebviewIncomingMessage()

    @Serializable
    @SerialName("openLoginPage")
    data class OpenLoginPage(val activateUrl: String) : WebviewIncomingMessage()

    @Serializable
    @SerialName("openFile")
    data class OpenFileMessage(val file: AttachedFile) : WebviewIncomingMessage()

    @Serializable
    @SerialName("setApiKeyRequest")
    data class SetApiKeyRequest(
        val apiKey: String,
        val provider: Provider,
    ) : WebviewIncomingMessage()

    @Serializable
    @SerialName("trackedFilesContent")
    data class TrackedFilesContent(
        val trackedFiles: List<String>,
    ) : WebviewIncomingMessage()
}
