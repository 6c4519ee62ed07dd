/*
 * Lists the other completion plugins looked for at startup, with each toString giving the display
 * name used in the warning text.
 */
package com.brameren.intellij.listeners

enum class OtherCompletionPlugin {
    TABNINE {
        override fun toString(): String {
            return "Tabnine"
        }
    },
    COPILOT {
        override fun toString(): String {
            return "Copilot"
        }
    },
    CODEIUM {
        override fun toString(): String {
            return "Codeium"
        }
    },
}
