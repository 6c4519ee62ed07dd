@file:JvmName("ChatWindowServiceKt")

package com.brameren.intellij.chat

/**
 * Tool window id that show() looks for among registered tool windows.
 */
const val CHAT_WINDOW_ID = "brameren-chat"
