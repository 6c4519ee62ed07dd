/*
 * Builds, on each call, a kotlinx.serialization ObjectSerializer for the WebviewMessage.ToggleMenu
 * singleton under the serial name "toggleMenu", with no annotations, and returns it as
 * KSerializer<Any>.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.chat

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object ToggleMenuSerializerProvider : () -> KSerializer<Any> {
  override fun invoke(): KSerializer<Any> {
    val serializer =
        ObjectSerializer<
            WebviewMessage.ToggleMenu,
        >("toggleMenu", WebviewMessage.ToggleMenu, arrayOf())
    return serializer as KSerializer<Any>
  }
}
