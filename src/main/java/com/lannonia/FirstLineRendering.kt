package com.lannonia

/**
 * Possible ways the first line of a completion can be rendered
 */
enum class FirstLineRendering {
    None,
    SuffixOnly,
    BeforeAndAfterSuffix,
    ReplaceLine
}
