/*
 * Builds, on each call, an ObjectSerializer for the WebviewMessage.ToggleSettings singleton under
 * the serial name "toggleSettings", with no annotations, and returns it as KSerializer<Any>.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.chat

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

internal object ToggleSettingsSerializerProvider : () -> KSerializer<Any> {
  override fun invoke(): KSerializer<Any> {
    val serializer =
        ObjectSerializer<
            WebviewMessage.ToggleSettings,
        >("toggleSettings", WebviewMessage.ToggleSettings, arrayOf())
    return serializer as KSerializer<Any>
  }
}
