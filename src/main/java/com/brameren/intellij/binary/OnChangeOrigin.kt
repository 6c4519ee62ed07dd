/*
 * Tags a change as coming from a document or caret listener.
 */
package com.brameren.intellij.binary

enum class OnChangeOrigin {
    DOCUMENT_LISTENER,
    CARET_LISTENER
}
