/*
 * Assembles a kotlinx.serialization SealedClassSerializer for the WebviewMessage hierarchy,
 * pairing each of its thirteen listed subclasses with the serializer used for it. Subclasses that
 * carry data use their own serializer(), while the four singleton messages get an ObjectSerializer
 * built inline with the same serial names the single-object providers use. The file-level
 * suppression lets this code construct ObjectSerializer, which the library keeps internal, and the
 * result is returned as KSerializer<Any>.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.chat

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * The opt-in is required because this SealedClassSerializer constructor is marked as internal
 * serialization API.
 */
@OptIn(InternalSerializationApi::class)
internal object WebviewMessageSerializerProvider : () -> KSerializer<Any> {
  override fun invoke(): KSerializer<Any> {
    // The subclass array and the serializer array must be the same length and are paired by index,
    // so adding a message means adding its class and its serializer at the same position; the
    // trailing empty array passes no class annotations.
    val serializer =
        SealedClassSerializer(
            "com.brameren.intellij.chat.WebviewMessage",
            WebviewMessage::class,
            arrayOf(
                WebviewMessage.AddToChat::class,
                WebviewMessage.AuthTokenResponse::class,
                WebviewMessage.CanApplyEditResponse::class,
                WebviewMessage.ChatViewConfigResponse::class,
                WebviewMessage.CurrentFile::class,
                WebviewMessage.EditWithBrameren::class,
                WebviewMessage.FixRequest::class,
                WebviewMessage.NewConversation::class,
                WebviewMessage.Ping::class,
                WebviewMessage.ThemeKindResponse::class,
                WebviewMessage.ToggleMenu::class,
                WebviewMessage.ToggleSettings::class,
                WebviewMessage.TrackedFilesContentResponse::class,
            ),
            arrayOf(
                WebviewMessage.AddToChat.serializer(),
                WebviewMessage.AuthTokenResponse.serializer(),
                WebviewMessage.CanApplyEditResponse.serializer(),
                WebviewMessage.ChatViewConfigResponse.serializer(),
                WebviewMessage.CurrentFile.serializer(),
                WebviewMessage.EditWithBrameren.serializer(),
                WebviewMessage.FixRequest.serializer(),
                ObjectSerializer("newConversation", WebviewMessage.NewConversation, arrayOf()),
                ObjectSerializer("ping", WebviewMessage.Ping, arrayOf()),
                WebviewMessage.ThemeKindResponse.serializer(),
                ObjectSerializer("toggleMenu", WebviewMessage.ToggleMenu, arrayOf()),
                ObjectSerializer("toggleSettings", WebviewMessage.ToggleSettings, arrayOf()),
                WebviewMessage.TrackedFilesContentResponse.serializer(),
            ),
            arrayOf(),
        )
    return serializer as KSerializer<Any>
  }
}
