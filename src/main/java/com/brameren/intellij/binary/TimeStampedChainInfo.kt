package com.brameren.intellij.binary

/**
 * The chain info left by an accepted completion, with the line the caret is expected on next and
 * the time it was accepted.
 */
data class TimeStampedChainInfo(
    val expectedLine: String,
    val timestamp: Long,
    val chainInfo: ChainInfo,
)
