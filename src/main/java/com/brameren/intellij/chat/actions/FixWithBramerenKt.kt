@file:JvmName("FixWithBramerenKt")

package com.brameren.intellij.chat.actions

/**
 * Context sizes, in lines, that FixWithBrameren passes to DocUtils.widen.
 */
const val NUM_QUICK_FIX_LINES = 5

const val NUM_EXPANDED_CONTEXT_LINES = 20
