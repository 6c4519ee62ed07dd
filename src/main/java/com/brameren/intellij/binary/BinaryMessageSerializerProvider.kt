/*
 * Each call builds a new SealedClassSerializer for BinaryMessage from two parallel arrays: the
 * sixteen subclass KClasses and their serializers, in the same order. Subtypes with generated
 * serializers use their companion serializer(). The object BinaryActivationSuccessMessage instead
 * gets a hand-built ObjectSerializer named "activation_success", matching the standalone provider.
 * The file-level suppression and the InternalSerializationApi opt-in let this code reach library
 * types that are otherwise not visible. The result is erased to KSerializer<Any> so the object
 * fits the () -> KSerializer<Any> type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brameren.intellij.binary

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

// Builds the polymorphic serializer covering every BinaryMessage subtype.
@OptIn(InternalSerializationApi::class)
internal object BinaryMessageSerializerProvider : () -> KSerializer<Any> {
    /**
     * Nothing is cached, so every invoke pays the cost of building the serializer again.
     */
    override fun invoke(): KSerializer<Any> {
        // The class array and the serializer array must have equal length, and entries are paired
        // by index. A new subtype therefore needs both its KClass and its serializer added at the
        // same position. During decoding, the discriminator value is matched against each subclass
        // serializer's serial name; for example, "activation_success" yields the singleton object.
        return SealedClassSerializer<BinaryMessage>(
            "com.brameren.intellij.binary.BinaryMessage",
            BinaryMessage::class,
            arrayOf(
                BinaryMessage.ActiveRepoMessage::class,
                BinaryMessage.AuthTokenResponse::class,
                BinaryMessage.BinaryActivationRequestMessage::class,
                BinaryMessage.BinaryActivationSuccessMessage::class,
                BinaryMessage.BinaryApologyMessage::class,
                BinaryMessage.BinaryMetadataMessage::class,
                BinaryMessage.BinaryPopupMessage::class,
                BinaryMessage.BinaryResponse::class,
                BinaryMessage.BinarySetKeyValueMessage::class,
                BinaryMessage.BinarySetKeyValueMessageV2::class,
                BinaryMessage.BinaryTaskUpdateMessage::class,
                BinaryMessage.ChatViewConfigResponse::class,
                BinaryMessage.ConnectionStatus::class,
                BinaryMessage.PassthroughMessage::class,
                BinaryMessage.ServiceTierMessage::class,
                BinaryMessage.UserStatusMessage::class
            ),
            arrayOf(
                BinaryMessage.ActiveRepoMessage.serializer(),
                BinaryMessage.AuthTokenResponse.serializer(),
                BinaryMessage.BinaryActivationRequestMessage.serializer(),
                ObjectSerializer<BinaryMessage.BinaryActivationSuccessMessage>(
                    "activation_success",
                    BinaryMessage.BinaryActivationSuccessMessage
                ),
                BinaryMessage.BinaryApologyMessage.serializer(),
                BinaryMessage.BinaryMetadataMessage.serializer(),
                BinaryMessage.BinaryPopupMessage.serializer(),
                BinaryMessage.BinaryResponse.serializer(),
                BinaryMessage.BinarySetKeyValueMessage.serializer(),
                BinaryMessage.BinarySetKeyValueMessageV2.serializer(),
                BinaryMessage.BinaryTaskUpdateMessage.serializer(),
                BinaryMessage.ChatViewConfigResponse.serializer(),
                BinaryMessage.ConnectionStatus.serializer(),
                BinaryMessage.PassthroughMessage.serializer(),
                BinaryMessage.ServiceTierMessage.serializer(),
                BinaryMessage.UserStatusMessage.serializer()
            )
        ) as KSerializer<Any>
    }
}
