/*
 * Builds the polymorphic serializer for popup actions on each invoke, covering the two
 * BinaryPopupAction subclasses, and erases it to KSerializer<Any>.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.binary

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

// Builds the polymorphic serializer covering every BinaryPopupAction subtype.
@OptIn(InternalSerializationApi::class)
internal object BinaryPopupActionSerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        // Classes and serializers are paired by index, so a new action needs entries at matching
        // positions. The subclass serial names "no_op" and "open_url" select the subclass while
        // decoding.
        return SealedClassSerializer<BinaryPopupAction>(
            "com.brameren.intellij.binary.BinaryPopupAction",
            BinaryPopupAction::class,
            arrayOf(
                BinaryPopupAction.NoOpAction::class,
                BinaryPopupAction.OpenUrlAction::class
            ),
            arrayOf(
                BinaryPopupAction.NoOpAction.serializer(),
                BinaryPopupAction.OpenUrlAction.serializer()
            )
        ) as KSerializer<Any>
    }
}
