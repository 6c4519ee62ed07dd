/*
 * Supplies the serializer for the singleton activation-success message, using the library's
 * internal ObjectSerializer under serial name "activation_success" and erasing it to
 * KSerializer<Any> to match the provider function type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.binary

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

@OptIn(InternalSerializationApi::class)
internal object BinaryActivationSuccessMessageSerializerProvider : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> {
        // Decoding always returns the same BinaryActivationSuccessMessage object, and encoding
        // writes no fields.
        return ObjectSerializer<BinaryMessage.BinaryActivationSuccessMessage>(
            "activation_success",
            BinaryMessage.BinaryActivationSuccessMessage
        ) as KSerializer<Any>
    }
}
