/*
 * Builds, on each call, a kotlinx.serialization ObjectSerializer for the
 * WebviewMessage.NewConversation singleton under the serial name "newConversation", with no
 * annotations, and returns it typed as KSerializer<Any>.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.chat

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object NewConversationSerializerProvider : () -> KSerializer<Any> {
  override fun invoke(): KSerializer<Any> {
    val serializer =
        ObjectSerializer<
            WebviewMessage.NewConversation,
        >("newConversation", WebviewMessage.NewConversation, arrayOf())
    return serializer as KSerializer<Any>
  }
}
