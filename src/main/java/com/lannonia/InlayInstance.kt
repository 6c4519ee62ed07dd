/*
 * Describes a suggestion shown in an editor: renderInlay displays it at an offset,
 * activateRendered applies it, and disposing it removes it.
 */
package com.lannonia

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.brameren.intellij.binary.ChainInfo

interface InlayInstance : Disposable {
    fun renderInlay(offset: Int)
    fun activateRendered(editor: Editor, caret: Caret, isPartial: Boolean = false)
    fun isActive(): Boolean
    fun getEditor(): Editor
    fun getChainInfo(): ChainInfo
}
