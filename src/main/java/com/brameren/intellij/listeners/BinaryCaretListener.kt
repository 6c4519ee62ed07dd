/*
 * Defers each caret move in a registered editor to a later event-thread task, which runs a
 * binary-lifecycle update tagged as coming from the caret listener and then a chat refresh for
 * that editor.
 */
package com.brameren.intellij.listeners

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.brameren.intellij.DocUtils
import com.brameren.intellij.binary.BinaryLifecycle
import com.brameren.intellij.binary.OnChangeOrigin

class BinaryCaretListener : CaretListener {
    override fun caretPositionChanged(event: CaretEvent) {
        ApplicationManager.getApplication().invokeLater {
            BinaryLifecycle.onUpdate(event.editor, OnChangeOrigin.CARET_LISTENER)

            DocUtils.chatUpdate(event.editor)
        }
    }
}
