/*
 * Lists two keys whose name strings are exactly the lowercase identifiers.
 */
package com.brameren.intellij.binary

enum class SetKey {
    disabled, disable_reason,
}
