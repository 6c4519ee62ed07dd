/*
 * Immutable record of an optional completion index, the source state id it belongs to, a newline
 * flag and a chain kind.
 */
package com.brameren.intellij.binary

data class ChainInfo(
    val completionIndex: Int?,
    val sourceStateId: Int,
    val insertNewline: Boolean,
    val kind: ChainKind,
)
