/*
 * Process-wide singleton holding one shared, nullable timestamped chain info, which starts as null
 * until code assigns it.
 */
package com.brameren.intellij.binary

object GlobalChain {
    var timeStampedChainInfo: TimeStampedChainInfo? = null
}
