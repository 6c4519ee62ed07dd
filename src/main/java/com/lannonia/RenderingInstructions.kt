package com.lannonia

/**
 * Instructions for how to render a completion
 */
data class RenderingInstructions(
    val firstLine: FirstLineRendering,
    val shouldRenderBlock: Boolean,
    val suffixIndex: Int,
)
