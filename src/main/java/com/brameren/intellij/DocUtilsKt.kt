package com.brameren.intellij

/**
 * Lines added above and below a selection for wider context.
 */
const val NUM_EXPANDED_CONTEXT_LINES: Int = 20
