/*
 * Lists the four kinds of chain entry: text, jump, delete or skip.
 */
package com.brameren.intellij.binary

enum class ChainKind {
    TEXT, JUMP, DELETE, SKIP
}
