/*
 * Serializable enum of two providers, encoded by constant name, so renaming a constant changes its
 * serialized form.
 */
package com.brameren.intellij.chat

import kotlinx.serialization.Serializable

@Serializable
enum class Provider {
    OpenAI,
    Anthropic
}
