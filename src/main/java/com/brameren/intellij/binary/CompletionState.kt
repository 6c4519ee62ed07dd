/*
 * Pairs a prefix string with its response items; both fields stay reassignable after construction.
 */
package com.brameren.intellij.binary

data class CompletionState(
    var prefix: String,
    var completion: List<ResponseItem>
)
